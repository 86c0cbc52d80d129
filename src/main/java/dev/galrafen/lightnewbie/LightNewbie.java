/*
 * Main plugin object that keeps the protection state in memory and is passed to the command, the
 * listener and the managers. protectedPlayers stores each protected player's end time in epoch
 * milliseconds. manuallyDisabledPlayers marks players whose protection was turned off permanently,
 * and reminderTasks holds at most one repeating reminder per player. onLoad tries to register a
 * WorldGuard state flag by reflection, and onEnable builds the config, messages, managers,
 * listener and command, then restores saved time for online players. onDisable writes each known
 * player's remaining seconds and flag through the data manager.
 */
package dev.galrafen.lightnewbie;

import dev.galrafen.lightnewbie.Command.LightNewbieCommand;
import dev.galrafen.lightnewbie.Command.LightNewbieTabCompleter;
import dev.galrafen.lightnewbie.Data.PlayerDataManager;
import dev.galrafen.lightnewbie.Newbie.PlayerEventListener;
import dev.galrafen.lightnewbie.Newbie.ProtectionReminderTask;
import dev.galrafen.lightnewbie.Newbie.WorldGuardRegionChecker;
import dev.galrafen.lightnewbie.UpdateChecker.UpdateChecker;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class LightNewbie extends JavaPlugin {

	private final Map<UUID, Long> protectedPlayers = new ConcurrentHashMap<>();
	private final Map<UUID, Boolean> manuallyDisabledPlayers = new ConcurrentHashMap<>();
	private final Map<UUID, BukkitTask> reminderTasks = new ConcurrentHashMap<>();
	private PlayerDataManager playerDataManager;
	private UpdateChecker updateChecker;
	private FileConfiguration messagesConfig;
	private File messagesFile;
	private PrefixManager prefixManager;
	private WorldGuardRegionChecker regionChecker;
	private boolean worldGuardEnabled = false;
	/**
	 * Holds the WorldGuard flag as a plain Object, reached only by reflection. It stays null when
	 * WorldGuard is absent or neither registering nor looking up produced a flag.
	 */
	public static Object NEWBIE_FLAG;

	@Override
	public void onLoad() {
		// Every WorldGuard call goes through reflection. Without WorldGuard none of its classes
		// are loaded, and worldGuardEnabled stays false.
		if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
			try {
				Class<?> worldGuardClass = Class.forName("com.sk89q.worldguard.WorldGuard");
				Object worldGuardInstance = worldGuardClass.getMethod("getInstance").invoke(null);
				Object flagRegistry = worldGuardInstance.getClass().getMethod("getFlagRegistry").invoke(worldGuardInstance);
				
				Class<?> stateFlagClass = Class.forName("com.sk89q.worldguard.protection.flags.StateFlag");
				Object flag = stateFlagClass.getConstructor(String.class, boolean.class).newInstance("newbie", false);
				
				// If register throws, an existing flag named newbie is fetched from the registry
				// instead, and WorldGuard support stays on only if that lookup returns one.
				try {
					flagRegistry.getClass().getMethod("register", Class.forName("com.sk89q.worldguard.protection.flags.Flag")).invoke(flagRegistry, flag);
					NEWBIE_FLAG = flag;
					worldGuardEnabled = true;
				} catch (Exception e) {
					NEWBIE_FLAG = flagRegistry.getClass().getMethod("get", String.class).invoke(flagRegistry, "newbie");
					if (NEWBIE_FLAG != null) {
						worldGuardEnabled = true;
					} else {
						worldGuardEnabled = false;
					}
				}
			} catch (Exception e) {
				worldGuardEnabled = false;
			}
		}
	}

	@Override
	public void onEnable() {
		// Messages must load before PrefixManager, and both managers must exist before the restore
		// loop below, which reads saved data and may message players.
		saveDefaultConfig();
		loadMessagesConfig();
		prefixManager = new PrefixManager(this);

		// Region checking needs a flag from onLoad and WorldGuard still present. A checker that
		// fails to construct turns the support off rather than stopping startup.
		if (worldGuardEnabled && Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
			try {
				regionChecker = new WorldGuardRegionChecker(this);
			} catch (Exception e) {
				worldGuardEnabled = false;
			}
		}
		
		playerDataManager = new PlayerDataManager(this);

		getServer().getPluginManager().registerEvents(new PlayerEventListener(this), this);
		getCommand("lightnewbie").setExecutor(new LightNewbieCommand(this));
		getCommand("lightnewbie").setTabCompleter(new LightNewbieTabCompleter());

		new Metrics(this, 23983);

		// Players already online when the plugin enables get their saved time back here.
		for (Player player : getServer().getOnlinePlayers()) {
			restoreProtection(player.getUniqueId());
		}

		this.updateChecker = new UpdateChecker(this, 117074);
		this.updateChecker.checkOnStartup();
		this.updateChecker.startUpdateCheckTask();

		getLogger().info("LightNewbie plugin has been enabled!");
	}

	@Override
	public void onDisable() {
		// Persists players held in memory, the manually disabled ones included.
		Set<UUID> playerIds = new HashSet<>(protectedPlayers.keySet());
		playerIds.addAll(manuallyDisabledPlayers.keySet());
		for (UUID playerId : playerIds) {
			// A manually disabled player has no protectedPlayers entry, so this gives 0, and the
			// saved flag keeps protection off later.
			long remainingTime = getRemainingProtection(playerId);
			boolean manuallyDisabled = wasManuallyDisabled(playerId);
			playerDataManager.savePlayerData(playerId, remainingTime, manuallyDisabled);
		}
		// Cancels the reminders and clears the map so no task keeps running after the plugin is
		// disabled.
		for (BukkitTask task : reminderTasks.values()) {
			task.cancel();
		}
		reminderTasks.clear();
	}

	/**
	 * Needs an entry, an end time still in the future and no manual disable. Expired entries are
	 * not removed and simply read as unprotected.
	 */
	public boolean isProtected(UUID playerId) {
		return protectedPlayers.containsKey(playerId) && protectedPlayers.get(playerId) > System.currentTimeMillis()
				&& !wasManuallyDisabled(playerId);
	}

	/**
	 * Gives whole seconds left, rounded down and never negative: an end time 90,500 ms ahead gives
	 * 90, and one already past gives 0.
	 */
	public long getRemainingProtection(UUID playerId) {
		if (protectedPlayers.containsKey(playerId)) {
			return Math.max((protectedPlayers.get(playerId) - System.currentTimeMillis()) / 1000, 0);
		}
		return 0;
	}

	public boolean wasManuallyDisabled(UUID playerId) {
		return manuallyDisabledPlayers.getOrDefault(playerId, false);
	}

	/**
	 * The one-argument form is non-permanent. It clears the manual flag, so later grants and
	 * restores work normally.
	 */
	public void disableProtection(UUID playerId) {
		disableProtection(playerId, false);
	}

	/**
	 * Always removes the entry and cancels the reminder, and permanent only decides whether the
	 * manual flag is set or cleared.
	 */
	public void disableProtection(UUID playerId, boolean permanent) {
		protectedPlayers.remove(playerId);
		BukkitTask task = reminderTasks.remove(playerId);
		if (task != null) {
			task.cancel();
		}
		if (permanent) {
			manuallyDisabledPlayers.put(playerId, true);
		} else {
			manuallyDisabledPlayers.remove(playerId);
		}
	}

	/**
	 * Gives back the time left in the saved data, unless it ran out or was manually disabled.
	 */
	public void restoreProtection(UUID playerId) {
		// Restoring is non-forced, so a player still flagged in memory as manually disabled gets
		// nothing back either.
		PlayerDataManager.ProtectionData data = playerDataManager.loadPlayerData(playerId);
		if (data.getRemainingTime() > 0 && !data.isManuallyDisabled()) {
			giveProtection(playerId, data.getRemainingTime(), false);
		}
	}

	/**
	 * Duration is in seconds and replaces any earlier end time rather than extending it. Without
	 * force the grant is skipped for a manually disabled player, and with force that flag is
	 * cleared.
	 */
	public void giveProtection(UUID playerId, long duration, boolean force) {
		if (force || !wasManuallyDisabled(playerId)) {
			long endTime = System.currentTimeMillis() + (duration * 1000);
			protectedPlayers.put(playerId, endTime);
			manuallyDisabledPlayers.remove(playerId);

			// Cancelling the old reminder first keeps at most one task per player.
			BukkitTask existing = reminderTasks.remove(playerId);
			if (existing != null) {
				existing.cancel();
			}

			// An offline player still gets the end time but no message and no reminder task.
			Player player = getServer().getPlayer(playerId);
			if (player != null) {
				String msg = prefixManager.formatMessage("protection-enabled").replace("{time}", formatTime(duration));
				player.sendMessage(HexColor.translateAlternateColorCodes('&', msg));
				ProtectionReminderTask task = new ProtectionReminderTask(playerId, this);
				// The reminder runs every tick, starting at once.
				BukkitTask bukkitTask = task.runTaskTimer(this, 0, 1L);
				reminderTasks.put(playerId, bukkitTask);
			}
		}
	}

	/**
	 * Splits the seconds into hours, minutes and seconds with configurable labels and leaves out
	 * leading zero units. For example, 3725 gives 1h 02m 05s, 125 gives 2m 05s, and 0 gives 0s.
	 */
	public String formatTime(long seconds) {
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;

		String h = getConfig().getString("time-format.h", "h");
		String m = getConfig().getString("time-format.m", "m");
		String s = getConfig().getString("time-format.s", "s");

		if (hours > 0) {
			return String.format("%d%s %02d%s %02d%s", hours, h, minutes, m, secs, s);
		} else if (minutes > 0) {
			return String.format("%d%s %02d%s", minutes, m, secs, s);
		} else {
			return String.format("%d%s", secs, s);
		}
	}

	public PlayerDataManager getPlayerDataManager() {
		return playerDataManager;
	}

	public FileConfiguration getMessages() {
		return messagesConfig;
	}

	public PrefixManager getPrefixManager() {
		return prefixManager;
	}

	public WorldGuardRegionChecker getRegionChecker() {
		return regionChecker;
	}

	public boolean isWorldGuardEnabled() {
		return worldGuardEnabled;
	}

	/**
	 * Copies the bundled messages.yml only when the file is absent, so an edited file is kept,
	 * then parses it into a new configuration.
	 */
	private void loadMessagesConfig() {
		messagesFile = new File(getDataFolder(), "messages.yml");
		if (!messagesFile.exists()) {
			saveResource("messages.yml", false);
		}
		messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
	}

	/**
	 * Reloads messages.yml and then re-reads the prefix, which PrefixManager takes from the main
	 * config.
	 */
	public void reloadMessages() {
		loadMessagesConfig();
		prefixManager.reload();
	}

	/**
	 * Reads runs of digits, each closed by s, m, h or d, and sums them as seconds: 1h30m gives
	 * 3600 + 1800 = 5400, and 2d gives 172800. Null or empty input gives 300. A run closed by any
	 * other character is dropped, so 5x gives 0, and non-digits with no digits before them are
	 * skipped.
	 */
	public static long parseProtectionDuration(String duration) {
		if (duration == null || duration.isEmpty()) {
			return 300;
		}
		long totalSeconds = 0;
		StringBuilder number = new StringBuilder();
		for (char c : duration.toCharArray()) {
			if (Character.isDigit(c)) {
				number.append(c);
			} else if (number.length() > 0) {
				long val = Long.parseLong(number.toString());
				switch (c) {
				case 's':
					totalSeconds += val;
					break;
				case 'm':
					totalSeconds += val * 60;
					break;
				case 'h':
					totalSeconds += val * 3600;
					break;
				case 'd':
					totalSeconds += val * 86400;
					break;
				}
				number.setLength(0);
			}
		}
		// Trailing digits with no unit are seconds, so 1h30 gives 3630.
		if (number.length() > 0) {
			totalSeconds += Long.parseLong(number.toString());
		}
		return totalSeconds;
	}
}
