/*
 * Sends the plugin's help text after checking the lightnewbie.help permission. The text comes from
 * messages.help in the main config, not messages.yml, and falls back to a built-in list of
 * subcommands. Its & color codes are turned into chat colors before sending.
 */
package dev.galrafen.lightnewbie.Command;

import dev.galrafen.lightnewbie.LightNewbie;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class HelpCommand implements CommandExecutor {
	private final LightNewbie plugin;

	public HelpCommand(LightNewbie plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!sender.hasPermission("lightnewbie.help")) {
			sender.sendMessage("You do not have permission to use this command.");
			return true;
		}

		// Each \n in the text starts a new chat line, so the whole list goes out in one
		// sendMessage call.
		String helpMessage = plugin.getConfig().getString("messages.help",
				"&bLightNewbie Commands:\n" + "&e/lightnewbie enable <player> &7- Enables protection for a player.\n"
						+ "&e/lightnewbie disable &7- Disables your protection.\n"
						+ "&e/lightnewbie disableplayer <player> &7- Disables protection for a specific player.\n"
						+ "&e/lightnewbie info <player> &7- Displays the protection status of a player.\n"
						+ "&e/lightnewbie give <player> &7- Grants protection to a specific player.\n"
						+ "&e/lightnewbie reload &7- Reloads the configuration file.\n"
						+ "&e/lightnewbie discord &7- Provides the Discord invite link.");

		sender.sendMessage(translate(helpMessage));
		return true;
	}

	/**
	 * Only & followed by a valid color or format code is converted, and other ampersands stay as
	 * typed.
	 */
	private String translate(String message) {
		return ChatColor.translateAlternateColorCodes('&', message);
	}
}
