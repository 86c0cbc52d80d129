// Stand-in for WorldEdit's Location, which no registry here serves: a point, as the stand-in's
// Bukkit Location is.
package com.sk89q.worldedit.util;

public class Location extends org.bukkit.Location {
	public Location(double x, double y, double z) {
		super(x, y, z);
	}
}
