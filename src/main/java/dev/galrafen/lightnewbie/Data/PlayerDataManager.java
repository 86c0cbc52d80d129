/*
 * Persists each player's newbie-protection state as one YAML file per UUID, kept in a playerdata
 * folder inside the plugin's data folder. Saving turns the remaining seconds into an absolute end
 * time in milliseconds. Loading turns that end time back into seconds left, so the countdown keeps
 * running in wall-clock time between a save and the next load. Files that hold only the older
 * remaining-seconds key are still read.
 */
package dev.galrafen.lightnewbie.Data;

import dev.galrafen.lightnewbie.LightNewbie;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public class PlayerDataManager {

    private final LightNewbie plugin;
    private final File dataFolder;

    public PlayerDataManager(LightNewbie plugin) {
        this.plugin = plugin;
        // A failed mkdirs is only logged, and construction still completes.
        this.dataFolder = new File(plugin.getDataFolder(), "playerdata");
        if (!dataFolder.exists()) {
            if (!dataFolder.mkdirs()) {
                plugin.getLogger().severe("Could not create player data folder.");
            }
        }
    }

    public void savePlayerData(UUID playerId, long remainingTime, boolean manuallyDisabled) {
        File playerFile = new File(dataFolder, playerId.toString() + ".yml");
        // The existing file is loaded first so any other keys it holds are kept; only the three
        // keys below are overwritten.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(playerFile);

        config.set("player-uuid", playerId.toString());
        // remainingTime is in seconds. For example, 600 saved at now = 1,000,000 ms gives an end
        // timestamp of 1,600,000 ms.
        long endTimestamp = System.currentTimeMillis() + (remainingTime * 1000L);
        config.set("protection-end-timestamp", endTimestamp);
        config.set("manually-disabled", manuallyDisabled);

        try {
            config.save(playerFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data for player " + playerId + ": " + e.getMessage());
        }
    }

    public ProtectionData loadPlayerData(UUID playerId) {
        File playerFile = new File(dataFolder, playerId.toString() + ".yml");
        if (!playerFile.exists()) {
            // With no file there is no stored protection, so the result is zero seconds and not
            // manually disabled.
            return new ProtectionData(0, false);
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(playerFile);

        boolean manuallyDisabled = config.getBoolean("manually-disabled", false);

        if (config.contains("protection-end-timestamp")) {
            long endTimestamp = config.getLong("protection-end-timestamp", 0);
            // Integer division truncates: an end of 1,600,000 at now = 1,000,500 leaves 599,500
            // ms, which gives 599 seconds. A past end time gives a negative value, which is
            // clamped to 0.
            long remainingTime = (endTimestamp - System.currentTimeMillis()) / 1000;
            if (remainingTime < 0) {
                remainingTime = 0;
            }
            return new ProtectionData(remainingTime, manuallyDisabled);
        } else {
            // Without an end timestamp, the stored seconds are returned unchanged, with nothing
            // deducted for the time the file sat unread.
            long legacyRemainingTime = config.getLong("protection-remaining-time", 0);
            return new ProtectionData(legacyRemainingTime, manuallyDisabled);
        }
    }

    /**
     * Immutable pair of seconds left and the manual-disable flag, as returned by loadPlayerData.
     */
    public static class ProtectionData {
        private final long remainingTime;
        private final boolean manuallyDisabled;

        public ProtectionData(long remainingTime, boolean manuallyDisabled) {
            this.remainingTime = remainingTime;
            this.manuallyDisabled = manuallyDisabled;
        }

        public long getRemainingTime() {
            return remainingTime;
        }

        public boolean isManuallyDisabled() {
            return manuallyDisabled;
        }
    }

}
