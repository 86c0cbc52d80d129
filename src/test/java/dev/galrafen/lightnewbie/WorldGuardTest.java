/*
 * Runs the plugin with WorldGuard present. It checks that the newbie flag registered in onLoad is
 * the same object after a reload, and that hits are cancelled only while the victim stands in a
 * region allowing that flag.
 */
package dev.galrafen.lightnewbie;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldguard.WorldGuard;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class WorldGuardTest extends ServerTest {

	@Override
	boolean withWorldGuard() {
		return true;
	}

	@Test
	void onLoadRegistersTheNewbieFlagAndFindsItAgainAfterAReload() throws IOException {
		Object flag = WorldGuard.getInstance().getFlagRegistry().get("newbie");
		assertSame(flag, LightNewbie.NEWBIE_FLAG);
		assertTrue(plugin().isWorldGuardEnabled());
		run("reload");
		assertSame(flag, LightNewbie.NEWBIE_FLAG);
		assertTrue(plugin().isWorldGuardEnabled());
	}

	@Test
	void protectionHoldsOnlyInNewbieRegions() throws IOException {
		run("join Alice", "join Bob", "/lightnewbie disableplayer Bob", "region spawn -10 0 -10 10 255 10 newbie");
		assertTrue(run("hit Bob Alice").endsWith("hit cancelled"));
		// At 100 64 100 Alice is outside the spawn box, which spans -10 to 10 on x and z, so the
		// hit goes through.
		assertTrue(run("tp Alice 100 64 100", "hit Bob Alice").endsWith("hit not cancelled"));
	}
}
