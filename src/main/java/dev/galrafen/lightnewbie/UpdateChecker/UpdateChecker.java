/*
 * Compares the plugin's own version with the version string that a remote update endpoint
 * publishes for a resource id, and tells the console and online operators when they differ.
 * checkForUpdate fetches on an async task and stores the result in latestVersion. checkOnStartup
 * runs that check once shortly after startup, and startUpdateCheckTask repeats it on a timer. The
 * join handler reads only the cached value, so operators who join before the first successful
 * fetch see nothing. Any inequality counts as an update, including a remote version older than the
 * local one.
 */
package dev.galrafen.lightnewbie.UpdateChecker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class UpdateChecker implements Listener {
    private final JavaPlugin plugin;
    private final int resourceId;
    /**
     * Null until the first fetch that returns a token; a failed fetch leaves the previous value in
     * place.
     */
    private volatile String latestVersion = null;
    /**
     * 72000 ticks is one hour at the server's normal 20 ticks per second, and it is used as both
     * the initial delay and the period.
     */
    private static final long CHECK_INTERVAL = 72000L;
    private final String spigotLink = "https://www.spigotmc.org/resources/lightnewbie.117074/";

    public UpdateChecker(JavaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
        // Registering here means every constructed instance receives PlayerJoinEvent without
        // further setup.
        this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void checkForUpdate() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // The request runs on an async scheduler thread so network waits do not block the main
            // thread. try-with-resources closes both the stream and the scanner.
            try (InputStream is = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + resourceId).openStream();
                 Scanner scanner = new Scanner(is)) {

                // Only the first whitespace-delimited token of the response is taken as the
                // version; an empty response leaves latestVersion untouched.
                if (scanner.hasNext()) {
                    // Written from async threads and read in the join handler's task; the field is
                    // volatile, so that task sees the newest value.
                    latestVersion = scanner.next();
                    String currentVersion = plugin.getDescription().getVersion();

                    // Plain string equality, so any difference triggers the notice, not only a
                    // newer remote version.
                    if (!currentVersion.equals(latestVersion)) {
                        sendUpdateMessage(false);
                    }
                }
            } catch (IOException e) {
                // Network failures are logged at info level, and the check simply ends until the
                // next scheduled run.
                plugin.getLogger().info("Could not check for updates: " + e.getMessage());
            }
        });
    }

    /**
     * With isLatest true nothing is sent; the only caller passes false. The console gets one
     * colour-translated block, and each online operator gets a chat component whose middle part
     * opens the download page when clicked.
     */
    private void sendUpdateMessage(boolean isLatest) {
        if (!isLatest) {
            String consoleMessage = ChatColor.translateAlternateColorCodes('&',
                    "&8-------------------ʟɪɢʜᴛɴᴇᴡʙɪᴇ-------------------\n\n" +
                            "&bʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ &e⚠ A new update is available: &b" + latestVersion + "\n" +
                            "&bʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ &7Your current version: &c" + plugin.getDescription().getVersion() + "\n" +
                            "&bʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ &ePlease download the latest version: &f" + spigotLink + "\n" +
                            "&8-------------------ʟɪɢʜᴛɴᴇᴡʙɪᴇ-------------------\n");

            Bukkit.getConsoleSender().sendMessage(consoleMessage);

            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.isOp()) {
                    TextComponent message = new TextComponent(ChatColor.translateAlternateColorCodes('&',
                            "&8&m-------------------ʟɪɢʜᴛɴᴇᴡʙɪᴇ-------------------\n\n" +
                                    "&bʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ &e\u26a0\ufe0f A new update is available: &b" + latestVersion + "\n" +
                                    "&bʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ &7Your current version: &c" + plugin.getDescription().getVersion() + "\n"));

                    TextComponent clickablePart = new TextComponent(ChatColor.translateAlternateColorCodes('&',
                            "&e[Click to Update]"));
                    clickablePart.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, spigotLink));

                    // addExtra appends the link and the footer as children, so the operator
                    // receives a single message with the clickable part in the middle.
                    message.addExtra(clickablePart);
                    message.addExtra(new TextComponent(ChatColor.translateAlternateColorCodes('&',
                            "\n&8&m&8&m-------------------ʟɪɢʜᴛɴᴇᴡʙɪᴇ-------------------")));

                    player.spigot().sendMessage(message);
                }
            }
        }
    }

    public void checkOnStartup() {
        // Waits 20 ticks before calling checkForUpdate, which in turn hands the request to an
        // async task.
        plugin.getServer().getScheduler().runTaskLater(plugin, this::checkForUpdate, 20L);
    }

    public void startUpdateCheckTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                checkForUpdate();
            }
        }.runTaskTimerAsynchronously(plugin, CHECK_INTERVAL, CHECK_INTERVAL);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Only operators are notified. Nothing is fetched on join; only the cached latestVersion
        // is compared with the running version.
        if (player.isOp()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                if (latestVersion != null && !plugin.getDescription().getVersion().equals(latestVersion)) {
                    TextComponent message = new TextComponent(
                            ChatColor.translateAlternateColorCodes('&',
                                    "&8&m-------------------ʟɪɢʜᴛɴᴇᴡʙɪᴇ-------------------\n\n" +
                                            "&bʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ &e⚠ A new update is available: &b" + latestVersion + "\n" +
                                            "&bʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ &7Your current version: &c" + plugin.getDescription().getVersion() + "\n"));

                    TextComponent clickablePart = new TextComponent(
                            ChatColor.translateAlternateColorCodes('&',
                                    "&e[Click to Update]"));
                    clickablePart.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, spigotLink));

                    message.addExtra(clickablePart);
                    message.addExtra(new TextComponent(
                            ChatColor.translateAlternateColorCodes('&',
                                    "\n&8&m-------------------ʟɪɢʜᴛɴᴇᴡʙɪᴇ-------------------")));

                    player.spigot().sendMessage(message);
                }
            });
        }
    }
}
