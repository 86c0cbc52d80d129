// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/**
 * Unlike Bukkit's, extends no TabExecutor.
 */
public interface Plugin {
	String getName();

	File getDataFolder();

	PluginDescriptionFile getDescription();

	Logger getLogger();

	boolean isEnabled();

	void onLoad();
}
