/*
 * Suggests the first word from a fixed subcommand list, and for the second word after enable,
 * give, disableplayer or info the names of online players. Either list is then narrowed to entries
 * that start with the word typed so far, ignoring case. Any other position gets an empty list.
 */
package dev.galrafen.lightnewbie.Command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes the subcommands of LightNewbieCommand, then online player names for those that take a
 * player.
 */
public class LightNewbieTabCompleter implements TabCompleter {
	private static final List<String> SUBCOMMANDS = List.of("enable", "disable", "disableplayer", "info", "give",
			"confirm", "cancel", "reload", "discord", "help");
	private static final List<String> PLAYER_SUBCOMMANDS = List.of("enable", "give", "disableplayer", "info");

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		List<String> options = new ArrayList<>();
		if (args.length == 1) {
			options.addAll(SUBCOMMANDS);
		} else if (args.length == 2 && PLAYER_SUBCOMMANDS.contains(args[0].toLowerCase())) {
			for (Player player : Bukkit.getOnlinePlayers()) {
				options.add(player.getName());
			}
		}
		// Filtering lowercases both sides, so "dis" keeps disable, disableplayer and discord, and
		// a subcommand typed in capitals still matches the player list.
		String typed = args[args.length - 1].toLowerCase();
		options.removeIf(option -> !option.toLowerCase().startsWith(typed));
		return options;
	}
}
