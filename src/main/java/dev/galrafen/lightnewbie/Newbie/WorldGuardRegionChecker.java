/*
 * Builds one WorldGuard region query by reflection and answers, for a player, whether the newbie
 * state flag holds where they stand. The constructor walks from the WorldGuard instance through
 * its platform and region container to a query, and finds BukkitAdapter.adapt and the query's
 * testState. It also prepares the one-element flag array that testState takes as its varargs.
 */
package dev.galrafen.lightnewbie.Newbie;

import dev.galrafen.lightnewbie.LightNewbie;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Asks WorldGuard whether a player stands where the newbie flag is allowed. WorldGuard is reached
 * by reflection, as in LightNewbie.onLoad, so the plugin runs without it.
 */
public class WorldGuardRegionChecker {
	private final Object regionQuery;
	private final Method adapt;
	private final Method testState;
	private final Object flags;

	/**
	 * Throws when WorldGuard cannot be reached.
	 */
	public WorldGuardRegionChecker(LightNewbie plugin) throws ReflectiveOperationException {
		Object worldGuard = Class.forName("com.sk89q.worldguard.WorldGuard").getMethod("getInstance").invoke(null);
		Object platform = worldGuard.getClass().getMethod("getPlatform").invoke(worldGuard);
		Object container = platform.getClass().getMethod("getRegionContainer").invoke(platform);
		regionQuery = container.getClass().getMethod("createQuery").invoke(container);
		adapt = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter").getMethod("adapt", Location.class);

		Class<?> stateFlagClass = Class.forName("com.sk89q.worldguard.protection.flags.StateFlag");
		// Reflection does not spread varargs, so the flag goes in a real StateFlag[], whose class
		// also picks the testState overload.
		flags = Array.newInstance(stateFlagClass, 1);
		Array.set(flags, 0, LightNewbie.NEWBIE_FLAG);
		testState = regionQuery.getClass().getMethod("testState", Class.forName("com.sk89q.worldedit.util.Location"),
				Class.forName("com.sk89q.worldguard.protection.association.RegionAssociable"), flags.getClass());
	}

	public boolean isInNewbieRegion(Player player) {
		try {
			// The null is the RegionAssociable subject. Any reflective failure reads as outside a
			// newbie region, so isShielded in PlayerEventListener then treats the player as
			// unprotected.
			return (Boolean) testState.invoke(regionQuery, adapt.invoke(null, player.getLocation()), null, flags);
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}
}
