/*
 * Routes the /lightnewbie subcommands to handlers that read and change per-player newbie
 * protection through the plugin object, with replies taken from messages.yml via the prefix
 * manager. Most handlers check a permission, then the argument count, then that the named player
 * is online, and the first failure gets a message and returns true. Turning off your own
 * protection takes two steps. Disable records a request time in pendingConfirmations and sends a
 * prompt with clickable buttons. Confirm then disables permanently only within the configured
 * timeout, and cancel drops the request.
 */
package dev.galrafen.lightnewbie.Command;

import dev.galrafen.lightnewbie.HexColor;
import dev.galrafen.lightnewbie.LightNewbie;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LightNewbieCommand implements CommandExecutor {
	private final LightNewbie plugin;
	/**
	 * Player id to request time. A confirm later than disable-confirmation.timeout seconds after it
	 * finds no request.
	 */
	private final Map<UUID, Long> pendingConfirmations = new HashMap<>();

	public LightNewbieCommand(LightNewbie plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args.length == 0) {
			return new HelpCommand(plugin).onCommand(sender, command, label, args);
		}

		// Lowercasing makes subcommands case-insensitive, so ENABLE reaches handleEnable, while
		// the original args array is still passed to the delegated executors.
		String subCommand = args[0].toLowerCase();

		switch (subCommand) {
		case "enable":
			return handleEnable(sender, args);
		case "disable":
			return handleDisable(sender);
		case "disableplayer":
			return handleDisablePlayer(sender, args);
		case "info":
			return handleInfo(sender, args);
		case "give":
			return handleGive(sender, args);
		case "confirm":
			return handleConfirm(sender);
		case "cancel":
			return handleCancel(sender);
		case "reload":
			// Reload, discord and help go to separate executors created on each call, which
			// receive the full argument array with the subcommand still in it.
			return new ReloadCommand(plugin).onCommand(sender, command, label, args);
		case "discord":
			return new DiscordCommand().onCommand(sender, command, label, args);
		case "help":
			return new HelpCommand(plugin).onCommand(sender, command, label, args);
		// An unknown subcommand gets the general usage message, and returning true keeps Bukkit
		// from also printing the command's plugin.yml usage.
		default:
			sender.sendMessage(plugin.getPrefixManager().formatMessage("usage"));
			return true;
		}
	}

	/**
	 * Shows the disable prompt as an optional sound, a title with subtitle and a chat line with
	 * the timeout. Unless disable-confirmation.clickable.enabled is false, it adds a clickable
	 * line that runs the confirm or cancel subcommand as this player.
	 */
	private void sendConfirmationRequest(Player player) {
		if (plugin.getConfig().getBoolean("disable-confirmation.sound.enabled", true)) {
			String soundName = plugin.getConfig().getString("disable-confirmation.sound.type",
					"BLOCK_NOTE_BLOCK_PLING");
			// Sound.valueOf throws for a name that is not a Sound constant, so a misspelled
			// configured sound falls back to the note-block pling and the prompt still goes out.
			try {
				Sound sound = Sound.valueOf(soundName);
				player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
			} catch (Exception e) {
				player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
			}
		}

		String title = HexColor
				.translateAlternateColorCodes('&', plugin.getPrefixManager().formatMessage("disable-confirmation.title"));
		String subtitle = HexColor.translateAlternateColorCodes('&',
				plugin.getPrefixManager().formatMessage("disable-confirmation.subtitle"));
		// The timings are in ticks: 10 to fade in, 70 shown and 20 to fade out, which is about 0.5
		// s, 3.5 s and 1 s.
		player.sendTitle(title, subtitle, 10, 70, 20);

		// {time} is the configured timeout with a default of 15, which handleConfirm enforces.
		String message = HexColor.translateAlternateColorCodes('&',
				plugin.getPrefixManager().formatMessage("disable-confirmation.message").replace("{time}",
						String.valueOf(plugin.getConfig().getInt("disable-confirmation.timeout", 15))));
		player.sendMessage(message);

		if (!plugin.getConfig().getBoolean("disable-confirmation.clickable.enabled", true)) {
			return;
		}

		String prefix = HexColor.translateAlternateColorCodes('&',
				plugin.getPrefixManager().formatMessage("disable-confirmation.clickable.prefix"));
		String separator = HexColor.translateAlternateColorCodes('&',
				plugin.getPrefixManager().formatMessage("disable-confirmation.clickable.separator"));
		String suffix = HexColor.translateAlternateColorCodes('&',
				plugin.getPrefixManager().formatMessage("disable-confirmation.clickable.suffix"));
		String confirmText = HexColor.translateAlternateColorCodes('&',
				plugin.getPrefixManager().formatMessage("disable-confirmation.clickable.confirm.text"));
		String cancelText = HexColor.translateAlternateColorCodes('&',
				plugin.getPrefixManager().formatMessage("disable-confirmation.clickable.cancel.text"));

		TextComponent confirmComponent = new TextComponent(TextComponent.fromLegacyText(confirmText));
		// RUN_COMMAND makes the client send /lightnewbie confirm as the player, so it arrives in
		// handleConfirm with this same player as sender.
		confirmComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/lightnewbie confirm"));
		confirmComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
				TextComponent.fromLegacyText(HexColor.translateAlternateColorCodes('&',
						plugin.getPrefixManager().formatMessage("disable-confirmation.clickable.confirm.hover")))));

		TextComponent cancelComponent = new TextComponent(TextComponent.fromLegacyText(cancelText));
		cancelComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/lightnewbie cancel"));
		cancelComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
				TextComponent.fromLegacyText(HexColor.translateAlternateColorCodes('&',
						plugin.getPrefixManager().formatMessage("disable-confirmation.clickable.cancel.hover")))));

		// The line reads prefix, confirm button, separator, cancel button, suffix, and only the
		// two buttons carry click and hover events.
		TextComponent finalMessage = new TextComponent(prefix);
		finalMessage.addExtra(confirmComponent);
		finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(separator)));
		finalMessage.addExtra(cancelComponent);
		finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(suffix)));
		player.spigot().sendMessage(finalMessage);

	}

	/**
	 * Grants the configured protection-duration to an online player, forced through even if they
	 * had disabled it themselves. The target gets the protection-enabled message from
	 * giveProtection plus protection-enabled-self here.
	 */
	private boolean handleEnable(CommandSender sender, String[] args) {
		if (!sender.hasPermission("lightnewbie.enable")) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("no-permission"));
			return true;
		}

		if (args.length < 2) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("enable-usage"));
			return true;
		}

		// Bukkit.getPlayer searches online players only, so an offline or unmatched name reports
		// player-not-found.
		Player target = Bukkit.getPlayer(args[1]);
		if (target == null) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("player-not-found"));
			return true;
		}

		// The default 1h parses to 3600 seconds, and giveProtection turns that into an end time
		// 3,600,000 ms from now.
		long duration = LightNewbie.parseProtectionDuration(plugin.getConfig().getString("protection-duration", "1h"));
		plugin.giveProtection(target.getUniqueId(), duration, true);

		sender.sendMessage(plugin.getPrefixManager().formatMessage("protection-enabled").replace("{player}", target.getName()));
		target.sendMessage(plugin.getPrefixManager().formatMessage("protection-enabled-self"));
		return true;
	}

	/**
	 * Follows the same path as handleEnable, but it is gated by lightnewbie.give and answered with
	 * the protection-given messages. The grant is forced too, so it clears an earlier manual
	 * disable.
	 */
	private boolean handleGive(CommandSender sender, String[] args) {
		if (!sender.hasPermission("lightnewbie.give")) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("no-permission"));
			return true;
		}

		if (args.length < 2) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("give-usage"));
			return true;
		}

		Player target = Bukkit.getPlayer(args[1]);
		if (target == null) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("player-not-found"));
			return true;
		}

		long duration = LightNewbie.parseProtectionDuration(plugin.getConfig().getString("protection-duration", "1h"));
		plugin.giveProtection(target.getUniqueId(), duration, true);

		sender.sendMessage(plugin.getPrefixManager().formatMessage("protection-given").replace("{player}", target.getName()));
		target.sendMessage(plugin.getPrefixManager().formatMessage("protection-given-self"));
		return true;
	}

	/**
	 * Only records a request, so nothing about protection changes until a timely confirm. Console
	 * senders are refused because the prompt and the protection belong to a player.
	 */
	private boolean handleDisable(CommandSender sender) {
		if (!sender.hasPermission("lightnewbie.disable")) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("no-permission"));
			return true;
		}

		if (!(sender instanceof Player)) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("only-players"));
			return true;
		}

		Player player = (Player) sender;
		UUID playerId = player.getUniqueId();

		// A player whose time ran out, who never had protection or who disabled it manually counts
		// as unprotected here, and no request is made.
		if (!plugin.isProtected(playerId)) {
			player.sendMessage(plugin.getPrefixManager().formatMessage("not-protected"));
			return true;
		}

		sendConfirmationRequest(player);
		// A repeated disable overwrites the stored time, which restarts the timeout window.
		pendingConfirmations.put(playerId, System.currentTimeMillis());
		return true;
	}

	/**
	 * Finishes a disable request, and senders that are not players are ignored without a reply.
	 * With the default 15-second timeout, a confirm 14,000 ms after the request succeeds. A
	 * confirm 16,000 ms after it drops the request and answers no-pending.
	 */
	private boolean handleConfirm(CommandSender sender) {
		if (!(sender instanceof Player)) {
			return true;
		}

		Player player = (Player) sender;
		UUID id = player.getUniqueId();

		// A confirm without a pending disable request, or after it timed out, does nothing.
		Long requestTime = pendingConfirmations.get(id);
		if (requestTime == null || System.currentTimeMillis() - requestTime
				> plugin.getConfig().getInt("disable-confirmation.timeout", 15) * 1000L) {
			pendingConfirmations.remove(id);
			player.sendMessage(plugin.getPrefixManager().formatMessage("disable-confirmation.no-pending"));
			return true;
		}

		// permanent=true sets the manual-disable flag, so later non-forced grants are refused for
		// this player.
		plugin.disableProtection(id, true);
		pendingConfirmations.remove(id);
		player.sendMessage(plugin.getPrefixManager().formatMessage("protection-disabled"));
		return true;
	}

	/**
	 * Drops any pending request, and the cancelled message is sent even when nothing was pending.
	 */
	private boolean handleCancel(CommandSender sender) {
		if (!(sender instanceof Player)) {
			return true;
		}

		Player player = (Player) sender;
		pendingConfirmations.remove(player.getUniqueId());
		player.sendMessage(plugin.getPrefixManager().formatMessage("disable-confirmation.cancelled"));
		return true;
	}

	/**
	 * Disables another online player permanently with no confirmation step. It runs and messages
	 * both sides even if the target was not protected.
	 */
	private boolean handleDisablePlayer(CommandSender sender, String[] args) {
		if (!sender.hasPermission("lightnewbie.disableplayer")) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("no-permission"));
			return true;
		}

		if (args.length < 2) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("usage"));
			return true;
		}

		Player target = Bukkit.getPlayer(args[1]);
		if (target == null) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("player-not-found"));
			return true;
		}

		plugin.disableProtection(target.getUniqueId(), true);
		sender.sendMessage(plugin.getPrefixManager().formatMessage("protection-disabled-player").replace("{player}", target.getName()));
		target.sendMessage(plugin.getPrefixManager().formatMessage("protection-disabled"));
		return true;
	}

	/**
	 * Shows the protection state of an online player and, if protected, the time left. For
	 * example, 3725 remaining seconds prints as 1h 02m 05s with the default unit labels.
	 */
	private boolean handleInfo(CommandSender sender, String[] args) {
		if (!sender.hasPermission("lightnewbie.info")) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("no-permission"));
			return true;
		}

		if (args.length < 2) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("usage"));
			return true;
		}

		Player target = Bukkit.getPlayer(args[1]);
		if (target == null) {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("player-not-found"));
			return true;
		}

		UUID id = target.getUniqueId();
		if (plugin.isProtected(id)) {
			long remaining = plugin.getRemainingProtection(id);
			sender.sendMessage(plugin.getPrefixManager().formatMessage("protection-status")
					.replace("{player}", target.getName()).replace("{time}", plugin.formatTime(remaining)));
		} else {
			sender.sendMessage(plugin.getPrefixManager().formatMessage("not-protected-player").replace("{player}", target.getName()));
		}

		return true;
	}

	/**
	 * Returns the map itself, so a caller's changes act directly on pending requests.
	 */
	public Map<UUID, Long> getPendingConfirmations() {
		return pendingConfirmations;
	}
}
