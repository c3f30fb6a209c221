/*
 * Keeps combat-tag state consistent across a player's session. Quit hands cleanup to the tag
 * manager, join marks the player active, respawn clears any leftover tag, and teleport only writes
 * a debug line when the player is tagged.
 */
package com.pelvabex.gillcombat.listeners;

import com.pelvabex.gillcombat.GillCombat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Listens for player-related events
 */
public class PlayerListener implements Listener {
    
    private final GillCombat plugin;
    
    public PlayerListener(GillCombat plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        // Handle player disconnection
        plugin.getTagManager().handlePlayerDisconnect(player);
        
        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("Cleaned up combat data for " + player.getName());
        }
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Treat join as activity
        plugin.getTagManager().updateActivity(player);
    }
    
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        
        // Remove combat tag on respawn
        if (plugin.getTagManager().isTagged(player)) {
            plugin.getTagManager().untagPlayer(player);
            
            if (plugin.getConfigManager().isDebug()) {
                plugin.getLogger().info("Removed combat tag from " + player.getName() + " due to respawn");
            }
        }
    }
    
    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        
        // Currently just log it for debugging
        if (plugin.getTagManager().isTagged(player) && plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info(player.getName() + " teleported while in combat - extending tag duration");
        }
    }
}
