// Stand-in for WorldGuard's RegionContainer: the regions of the stand-in's one world.
package com.sk89q.worldguard.protection.regions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegionContainer {
	private final List<ProtectedCuboidRegion> regions = new CopyOnWriteArrayList<>();

	public List<ProtectedCuboidRegion> getRegions() {
		return regions;
	}

	public RegionQuery createQuery() {
		return new RegionQuery(regions);
	}
}
