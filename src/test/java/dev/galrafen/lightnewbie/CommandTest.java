/*
 * Drives the lightnewbie command through ServerTest's console lines and checks the printed text.
 * It covers the files written on enable, the usage for an unknown or missing subcommand, the
 * clickable Discord link, a prefix change picked up by reload, tab completion and operator-only
 * nodes.
 */
package dev.galrafen.lightnewbie;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

	@Test
	void enablingWritesTheFilesAndRegistersTheCommand() throws IOException {
		assertTrue(new File(folder, "plugins/LightNewbie/config.yml").isFile());
		assertTrue(new File(folder, "plugins/LightNewbie/messages.yml").isFile());
		assertFalse(plugin().isWorldGuardEnabled());
		assertTrue(run("/lightnewbie help").contains("/lightnewbie enable <player>"));
		assertTrue(run("/lightnewbie").contains("/lightnewbie enable <player>"));
	}

	@Test
	void unknownSubcommandGivesTheUsage() throws IOException {
		assertTrue(run("/lightnewbie nonsense").contains("[CONSOLE] ʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ Usage: /lightnewbie <"));
	}

	@Test
	void discordSendsAClickableInvite() throws IOException {
		assertTrue(run("/lightnewbie discord").contains("discord.gg/example{OPEN_URL https://discord.gg/example}"));
	}

	@Test
	void reloadPicksUpAChangedPrefix() throws IOException {
		Path config = new File(folder, "plugins/LightNewbie/config.yml").toPath();
		// Only the first prefix line of the written config.yml changes, so the new prefix can
		// appear only if reload reads the file again.
		Files.writeString(config, Files.readString(config).replaceFirst("prefix: .*", "prefix: '[New] '"));
		// Both lines run in one call, so the usage line is the last output and must already carry
		// the new prefix.
		assertTrue(run("/lightnewbie reload", "/lightnewbie nonsense").endsWith("[CONSOLE] [New] Usage: /lightnewbie <help|enable|disable|disableplayer|info|give|reload|discord>"));
	}

	@Test
	void tabCompletesSubcommandsThenPlayerNames() throws IOException {
		run("join Alice", "join Bob");
		assertTrue(run("tab Alice lightnewbie dis").endsWith("[Alice tab] disable disableplayer discord"));
		assertTrue(run("tab Alice lightnewbie info b").endsWith("[Alice tab] Bob"));
		// The trailing space makes the last argument empty, and help takes no player, so nothing
		// is offered.
		assertTrue(run("tab Alice lightnewbie help ").endsWith("[Alice tab] "));
	}

	@Test
	void onlyOperatorsHaveTheOperatorNodes() throws IOException {
		run("join Alice");
		// Alice is refused before she is made operator and succeeds after, with the same command.
		assertTrue(run("Alice /lightnewbie info Alice").contains("You do not have permission to do that."));
		run("op Alice");
		assertTrue(run("Alice /lightnewbie info Alice").contains("Newbie protection left: "));
	}
}
