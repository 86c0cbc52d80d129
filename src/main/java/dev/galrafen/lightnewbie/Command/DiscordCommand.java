/*
 * Answers the command with one chat line: an aqua lead-in followed by a green part that opens an
 * invite link when clicked. It ignores arguments and permissions and always returns true.
 */
package dev.galrafen.lightnewbie.Command;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class DiscordCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        TextComponent message = new TextComponent("Join the Discord - ");
        TextComponent link = new TextComponent("click to go discord.gg/example");
        // OPEN_URL makes the client open the address on click, and the visible text and the
        // address are set separately.
        link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://discord.gg/example"));

        message.setColor(ChatColor.AQUA);
        link.setColor(ChatColor.GREEN);

        message.addExtra(link);

        sender.spigot().sendMessage(message);

        return true;
    }
}
