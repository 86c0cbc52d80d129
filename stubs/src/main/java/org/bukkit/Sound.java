// Stand-in for Bukkit's Sound: only the sound the plug-in names.
package org.bukkit;

public enum Sound {
	BLOCK_NOTE_BLOCK_PLING
}
