// Stand-in for Bukkit's Player: an offline-mode player of the stand-in server, whose permissions
// come from the defaults in the loaded plugin.yml files and its op flag.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/**
 * Sounds, titles and action-bar messages are only printed through the server, not shown to a
 * client as in Bukkit, and every player starts at 0, 64, 0.
 */
public class Player extends CommandSender implements Entity {
	private final UUID uniqueId;
	private final boolean playedBefore;
	private boolean op;
	private Location location = new Location(0, 64, 0);

	public Player(String name, boolean playedBefore) {
		super(name);
		this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		this.playedBefore = playedBefore;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	@Override
	public boolean hasPermission(String node) {
		String given = Bukkit.getServer().getPermissionDefault(node);
		return given.equals("true") || given.equals(op ? "op" : "not op");
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		Bukkit.getServer().say(getName() + " sound", sound.name());
	}

	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		Bukkit.getServer().say(getName() + " title", title);
		Bukkit.getServer().say(getName() + " subtitle", subtitle);
	}

	@Override
	public Spigot spigot() {
		return new Spigot();
	}

	public class Spigot extends CommandSender.Spigot {
		public void sendMessage(ChatMessageType type, BaseComponent... components) {
			Bukkit.getServer().say(getName() + (type == ChatMessageType.ACTION_BAR ? " action bar" : ""), legacy(components));
		}
	}
}
