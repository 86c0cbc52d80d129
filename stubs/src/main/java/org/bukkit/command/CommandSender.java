// Stand-in for Bukkit's CommandSender; as itself it is the console, which has every permission.
// All it is sent is printed on standard output with its name.
package org.bukkit.command;

import java.util.ArrayList;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.Bukkit;

public class CommandSender {
	private final String name;

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String node) {
		return true;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().say(name, message);
	}

	public Spigot spigot() {
		return new Spigot();
	}

	/**
	 * Legacy text of each component, its click action shown after it as {ACTION value}.
	 */
	protected static String legacy(BaseComponent... components) {
		StringBuilder text = new StringBuilder();
		for (BaseComponent component : components) {
			BaseComponent head = component.duplicate();
			head.setExtra(new ArrayList<>());
			text.append(head.toLegacyText());
			if (component.getExtra() != null) {
				text.append(legacy(component.getExtra().toArray(new BaseComponent[0])));
			}
			ClickEvent click = component.getClickEvent();
			if (click != null) {
				text.append('{').append(click.getAction()).append(' ').append(click.getValue()).append('}');
			}
		}
		return text.toString();
	}

	public class Spigot {
		public void sendMessage(BaseComponent... components) {
			CommandSender.this.sendMessage(legacy(components));
		}
	}
}
