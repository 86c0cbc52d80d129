// Stand-in for WorldGuard's RegionQuery: reads state flags at a point.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.List;

public class RegionQuery {
	private final List<ProtectedCuboidRegion> regions;

	RegionQuery(List<ProtectedCuboidRegion> regions) {
		this.regions = regions;
	}

	/**
	 * True when every flag is allowed at the point: set to allow by a region holding it and denied
	 * by none, or, where no region holding it sets it, by its default.
	 */
	public boolean testState(Location location, RegionAssociable subject, StateFlag... flags) {
		for (StateFlag flag : flags) {
			boolean allowed = flag.getDefault();
			for (ProtectedCuboidRegion region : regions) {
				Object value = region.getFlag(flag);
				if (value != null && region.contains(location)) {
					if (value == StateFlag.State.DENY) {
						return false;
					}
					allowed = true;
				}
			}
			if (!allowed) {
				return false;
			}
		}
		return true;
	}
}
