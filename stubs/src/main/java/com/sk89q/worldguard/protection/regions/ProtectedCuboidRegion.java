// Stand-in for WorldGuard's ProtectedCuboidRegion: a box of blocks, corners included, with flag values.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.HashMap;
import java.util.Map;

public class ProtectedCuboidRegion {
	private final String id;
	private final int[] corners;
	private final Map<Flag<?>, Object> flags = new HashMap<>();

	/**
	 * Corners as x1 y1 z1 x2 y2 z2.
	 */
	public ProtectedCuboidRegion(String id, int[] corners) {
		this.id = id;
		this.corners = corners;
	}

	public <V> void setFlag(Flag<V> flag, V value) {
		flags.put(flag, value);
	}

	public Object getFlag(Flag<?> flag) {
		return flags.get(flag);
	}

	public boolean contains(Location location) {
		double[] point = {location.getX(), location.getY(), location.getZ()};
		for (int axis = 0; axis < 3; axis++) {
			double block = Math.floor(point[axis]);
			if (block < Math.min(corners[axis], corners[axis + 3]) || block > Math.max(corners[axis], corners[axis + 3])) {
				return false;
			}
		}
		return true;
	}
}
