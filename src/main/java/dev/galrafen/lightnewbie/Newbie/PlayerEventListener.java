package dev.galrafen.lightnewbie.Newbie;

import dev.galrafen.lightnewbie.LightNewbie;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Grants protection on join, saves it on quit, and keeps protected players out of fights between
 * players.
 */
public class PlayerEventListener implements Listener {
	private final LightNewbie plugin;

	public PlayerEventListener(LightNewbie plugin) {
		this.plugin = plugin;
	}

	/**
	 * New players get the configured duration; returning ones get back the time saved for them,
	 * unless they disabled it. Neither grant is forced.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		UUID playerId = event.getPlayer().getUniqueId();
		if (!event.getPlayer().hasPlayedBefore()) {
			long duration = LightNewbie.parseProtectionDuration(plugin.getConfig().getString("protection-duration", "1h"));
			plugin.giveProtection(playerId, duration, false);
			return;
		}
		plugin.restoreProtection(playerId);
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		UUID playerId = event.getPlayer().getUniqueId();
		plugin.getPlayerDataManager().savePlayerData(playerId, plugin.getRemainingProtection(playerId),
				plugin.wasManuallyDisabled(playerId));
	}

	/**
	 * Cancels player damage to a protected player, and from a protected player.
	 */
	@EventHandler
	public void onPlayerDamage(EntityDamageByEntityEvent event) {
		if (!(event.getEntity() instanceof Player) || !(event.getDamager() instanceof Player)) {
			return;
		}
		Player attacker = (Player) event.getDamager();
		if (isShielded((Player) event.getEntity())) {
			event.setCancelled(true);
			attacker.sendMessage(plugin.getPrefixManager().formatMessage("target-protected"));
		} else if (isShielded(attacker)) {
			event.setCancelled(true);
			attacker.sendMessage(plugin.getPrefixManager().formatMessage("cannot-attack-while-protected"));
		}
	}

	/**
	 * With WorldGuard, protection counts only inside newbie regions.
	 */
	private boolean isShielded(Player player) {
		return plugin.isProtected(player.getUniqueId())
				&& (!plugin.isWorldGuardEnabled() || plugin.getRegionChecker().isInNewbieRegion(player));
	}
}
