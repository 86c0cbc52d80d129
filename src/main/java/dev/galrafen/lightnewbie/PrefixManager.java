/*
 * Holds the chat prefix, read from the prefix key of the main config with & codes translated. It
 * builds messages from messages.yml by replacing %prefix% with that prefix and translating their
 * color codes.
 */
package dev.galrafen.lightnewbie;

import org.bukkit.configuration.file.FileConfiguration;

public class PrefixManager {
    private final LightNewbie plugin;
    private String prefix;

    public PrefixManager(LightNewbie plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        FileConfiguration config = plugin.getConfig();
        this.prefix = HexColor.translateAlternateColorCodes('&', config.getString("prefix", "&bʟɪɢʜᴛɴᴇᴡʙɪᴇ➜ "));
    }

    public String getPrefix() {
        return prefix;
    }

    public String applyPrefix(String message) {
        if (message == null || message.isEmpty()) {
            return message;
        }
        return message.replace("%prefix%", prefix);
    }

    public String formatMessage(String path) {
        FileConfiguration messages = plugin.getMessages();
        // A missing path gives an empty string, which passes through applyPrefix unchanged, so
        // callers never receive null.
        String message = messages.getString(path, "");
        return HexColor.translateAlternateColorCodes('&', applyPrefix(message));
    }
}
