/*
 * Handles the reload command. Without the lightnewbie.reload node it only sends the no-permission
 * message. Otherwise it reloads config.yml, then the messages, and reports success with the
 * freshly loaded text.
 */
package dev.galrafen.lightnewbie.Command;

import dev.galrafen.lightnewbie.LightNewbie;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Reloads config.yml, then messages.yml and the prefix.
 */
public class ReloadCommand implements CommandExecutor {
	private final LightNewbie plugin;

	public ReloadCommand(LightNewbie plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!sender.hasPermission("lightnewbie.reload")) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("no-permission"));
			// Returning true even when refused keeps Bukkit from also sending the plugin.yml usage
			// text.
			return true;
		}

		plugin.reloadConfig();
		plugin.reloadMessages();
		sender.sendMessage(plugin.getPrefixManager().formatMessage("reloaded"));
		return true;
	}
}
