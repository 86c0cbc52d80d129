/*
 * Repeating task that shows one player how much newbie protection is left, through the action bar,
 * chat or both as configured, and ends protection when time runs out. Each run asks the plugin
 * whether the player is online and protected, and cancels itself when not, so one instance serves
 * one player for one protection period. Reminder frequency comes from counting runs, not from
 * reading a clock.
 */
package dev.galrafen.lightnewbie.Newbie;

import dev.galrafen.lightnewbie.HexColor;
import dev.galrafen.lightnewbie.LightNewbie;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ProtectionReminderTask extends BukkitRunnable {

    private final UUID playerId;
    private final LightNewbie plugin;
    /**
     * Counts runs made while the player is online and protected; it is compared against each
     * interval multiplied by 20.
     */
    private int tickCounter;
    private final boolean useActionBar;
    private final boolean useChat;
    private final int actionBarInterval;
    private final int chatInterval;

    public ProtectionReminderTask(UUID playerId, LightNewbie plugin) {
        this.playerId = playerId;
        this.plugin = plugin;

        this.useActionBar = plugin.getConfig().getBoolean("protection-reminder.action-bar.enabled", true);
        this.useChat = plugin.getConfig().getBoolean("protection-reminder.chat.enabled", false);
        // Both flags and both intervals are read once here, so config changes apply only to tasks
        // created afterwards.
        this.actionBarInterval = plugin.getConfig().getInt("protection-reminder.action-bar.interval", 1);
        this.chatInterval = plugin.getConfig().getInt("protection-reminder.chat.interval", 5);

        this.tickCounter = 0;
    }

    @Override
    public void run() {
        Player player = plugin.getServer().getPlayer(playerId);

        if (player != null && plugin.isProtected(playerId)) {
            long remainingTime = plugin.getRemainingProtection(playerId);

            // Expiry is handled inside the task: the plugin is told to disable protection, and the
            // task stops before any message is sent.
            if (remainingTime <= 0) {
                plugin.disableProtection(playerId);
                cancel();
                return;
            }
            tickCounter++;
            String message = plugin.getPrefixManager().formatMessage("protection-status")
                    .replace("{time}", formatTime(remainingTime));
            String coloredMessage = HexColor.translateAlternateColorCodes('&', message);
            // interval * 20 is a run count. Interval 1 sends on runs 20, 40 and so on, and chat
            // interval 5 sends on runs 100, 200. The counter is already 1 on the first run, so the
            // first reminder waits a full interval.
            if (useActionBar && (tickCounter % (actionBarInterval * 20) == 0)) {
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(coloredMessage));
            }

            if (useChat && (tickCounter % (chatInterval * 20) == 0)) {
                player.sendMessage(coloredMessage);
            }

        } else {
            // Being offline and being no longer protected both stop the task; it does not wait for
            // the player to return.
            this.cancel();
        }
    }

    /**
     * With the default unit texts, 3725 seconds gives 1h 02m 05s, 3605 gives 1h 00m 05s, 125 gives
     * 2m 05s and 45 gives 45s. Unit texts are read from config on every call.
     */
    private String formatTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long remainingSeconds = seconds % 60;

        String hourText = plugin.getConfig().getString("time-format.h", "h");
        String minuteText = plugin.getConfig().getString("time-format.m", "m");
        String secondText = plugin.getConfig().getString("time-format.s", "s");

        if (hours > 0) {
            return String.format("%d%s %02d%s %02d%s", hours, hourText, minutes, minuteText, remainingSeconds, secondText);
        } else if (minutes > 0) {
            return String.format("%d%s %02d%s", minutes, minuteText, remainingSeconds, secondText);
        } else {
            return String.format("%d%s", remainingSeconds, secondText);
        }
    }
}
