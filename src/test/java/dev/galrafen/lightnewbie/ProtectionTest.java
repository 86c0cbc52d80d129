/*
 * Checks newbie protection end to end through console lines. It covers the first-join grant and
 * its action-bar reminder, hits on and by protected players, and saving on quit with restoring on
 * rejoin. It also covers admin enable and give, the timed disable confirmation, info and
 * disableplayer, surviving a reload, and duration parsing.
 */
package dev.galrafen.lightnewbie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galrafen.lightnewbie.Command.LightNewbieCommand;

import java.io.IOException;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerTest {

	@Test
	void firstJoinProtectsAndRemindsInTheActionBar() throws IOException {
		assertTrue(run("join Alice").contains("[Alice] ʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ Newbie protection is on."));
		assertTrue(plugin().isProtected(id("Alice")));
		// At 20 ticks a second, the reminder must not show in the first 19 ticks after joining and
		// must show on the 20th.
		assertFalse(ticks(19).contains("action bar"));
		assertTrue(ticks(1).contains("[Alice action bar] ʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ Newbie protection left: "));
	}

	@Test
	void hitsOnOrByProtectedPlayersAreCancelled() throws IOException {
		// Bob's protection is switched off so he can attack and be attacked, while Alice keeps
		// hers.
		run("join Alice", "join Bob", "/lightnewbie disableplayer Bob");
		assertTrue(run("hit Bob Alice").endsWith("That player is protected as a newbie.\nhit cancelled"));
		// The attacker's own protection blocks the hit too, with a different message.
		assertTrue(run("hit Alice Bob").endsWith("Protected players cannot attack other players.\nhit cancelled"));
		run("/lightnewbie disableplayer Alice");
		assertTrue(run("hit Bob Alice").endsWith("hit not cancelled"));
	}

	@Test
	void quitSavesTheTimeLeftAndRejoinGivesItBack() throws IOException {
		run("join Alice");
		UUID alice = id("Alice");
		run("quit Alice");
		// Quitting straight after the first join must save nearly all of the granted time.
		assertTrue(plugin().getPlayerDataManager().loadPlayerData(alice).getRemainingTime() > 3500);
		// Overwriting the saved time with 100 and rejoining shows that the returning-player path
		// reads the file. The delta of 2 allows for time passing.
		plugin().getPlayerDataManager().savePlayerData(alice, 100, false);
		run("join Alice");
		assertEquals(100, plugin().getRemainingProtection(alice), 2);
	}

	@Test
	void enableAndGiveForceProtection() throws IOException {
		// Alice turns her own protection off first, so enable has to force it back on.
		run("join Alice", "Alice /lightnewbie disable", "Alice /lightnewbie confirm");
		String enabled = run("/lightnewbie enable Alice");
		assertTrue(enabled.contains("[CONSOLE] ʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ Newbie protection is on."));
		assertTrue(enabled.contains("[Alice] ʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ An admin turned your newbie protection on."));
		assertTrue(plugin().isProtected(id("Alice")));
		run("/lightnewbie disableplayer Alice");
		String given = run("/lightnewbie give Alice");
		assertTrue(given.contains("[CONSOLE] ʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ Newbie protection given to Alice."));
		assertTrue(given.contains("[Alice] ʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ You have been given newbie protection."));
		assertTrue(plugin().isProtected(id("Alice")));
		assertTrue(run("/lightnewbie give").contains("Usage: /lightnewbie give <player>"));
		assertTrue(run("/lightnewbie enable Nobody").contains("That player is not online."));
	}

	@Test
	void disableThenCancelOrConfirm() throws IOException {
		run("join Alice");
		// A disable request plays a sound, shows a title and offers clickable confirm and cancel
		// lines, with a 15-second window.
		String asked = run("Alice /lightnewbie disable");
		assertTrue(asked.contains("[Alice sound] BLOCK_NOTE_BLOCK_PLING\n[Alice title] Disable your protection?"));
		assertTrue(asked.contains("You have 15 seconds to confirm."));
		assertTrue(asked.contains("[Confirm]{RUN_COMMAND /lightnewbie confirm} | [Cancel]{RUN_COMMAND /lightnewbie cancel}"));
		run("Alice /lightnewbie cancel");
		assertTrue(run("Alice /lightnewbie confirm").contains("You have no disable request to confirm."));
		assertTrue(plugin().isProtected(id("Alice")));

		run("Alice /lightnewbie disable");
		assertTrue(run("Alice /lightnewbie confirm").contains("Your newbie protection is now off."));
		// After a confirmed disable, an unforced grant is refused, so Alice stays unprotected.
		plugin().giveProtection(id("Alice"), 100, false);
		assertFalse(plugin().isProtected(id("Alice")));
		assertTrue(run("Alice /lightnewbie disable").contains("You are not protected."));
		assertTrue(run("/lightnewbie disable").contains("Only players can do that."));
	}

	@Test
	void confirmAfterTheTimeoutIsRefused() throws IOException {
		run("join Alice", "Alice /lightnewbie disable");
		((LightNewbieCommand) server.getPluginCommand("lightnewbie").getExecutor()).getPendingConfirmations()
				.put(id("Alice"), System.currentTimeMillis() - 16_000);
		// The request was backdated 16 seconds above, past the 15-second window, so confirm finds
		// none and protection stays.
		assertTrue(run("Alice /lightnewbie confirm").contains("You have no disable request to confirm."));
		assertTrue(plugin().isProtected(id("Alice")));
	}

	@Test
	void infoAndDisableplayer() throws IOException {
		run("join Alice");
		assertTrue(run("/lightnewbie info Alice").contains("Newbie protection left: "));
		String disabled = run("/lightnewbie disableplayer Alice");
		assertTrue(disabled.contains("[CONSOLE] ʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ Newbie protection of Alice is now off."));
		assertTrue(disabled.contains("[Alice] ʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ Your newbie protection is now off."));
		assertTrue(run("/lightnewbie info Alice").contains("Alice is not protected."));
	}

	@Test
	void reloadKeepsProtectionAndAConfirmedDisable() throws IOException {
		// Bob quits and rejoins before disabling and confirming. After the reload, Alice must keep
		// her protection and Bob's confirmed disable must stand.
		run("join Alice", "join Bob", "quit Bob", "join Bob", "Bob /lightnewbie disable", "Bob /lightnewbie confirm");
		run("reload");
		assertTrue(plugin().isProtected(id("Alice")));
		assertFalse(plugin().isProtected(id("Bob")));
	}

	@Test
	void trailingDigitsAreSeconds() {
		// Trailing digits count as seconds: in 1h30 one hour is 3600 and the bare 30 adds 30,
		// giving 3630.
		assertEquals(3630, LightNewbie.parseProtectionDuration("1h30"));
		assertEquals(300, LightNewbie.parseProtectionDuration("300"));
	}
}
