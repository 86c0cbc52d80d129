// Stand-in for WorldGuard, which no registry here serves: a flag registry and cuboid regions in the
// stand-in server's one world. A stand-in server started with --worldguard gets a fresh one.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {
	private static WorldGuard instance = new WorldGuard();
	private final FlagRegistry flagRegistry = new FlagRegistry();
	private final WorldGuardPlatform platform = new WorldGuardPlatform();

	public static WorldGuard getInstance() {
		return instance;
	}

	public static void reset() {
		instance = new WorldGuard();
	}

	public FlagRegistry getFlagRegistry() {
		return flagRegistry;
	}

	public WorldGuardPlatform getPlatform() {
		return platform;
	}
}
