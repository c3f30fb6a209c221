/*
 * Turns direct player-versus-player hits into combat tags held by the plugin's tag manager, and
 * clears those tags when a player dies. onPlayerDamage filters hits in order: player on player
 * only, then disabled worlds or regions, then AFK damager, AFK victim and finally canHit. Hits in
 * a disabled world or region pass through without being cancelled and without tagging anyone,
 * while the AFK and canHit checks cancel the hit. Movement events feed the tag manager's activity
 * tracking.
 */
package com.pelvabex.gillcombat.listeners;

import com.pelvabex.gillcombat.GillCombat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Listens for combat-related events
 */
public class CombatListener implements Listener {
    
    private final GillCombat plugin;
    
    public CombatListener(GillCombat plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerDamage(EntityDamageByEntityEvent event) {
        // In Bukkit, an arrow's damager is the arrow entity rather than its shooter, so ranged
        // hits are ignored here.
        if (!(event.getEntity() instanceof Player) || !(event.getDamager() instanceof Player)) {
            return;
        }
        
        Player victim = (Player) event.getEntity();
        Player damager = (Player) event.getDamager();
        
        // Check if world is disabled
        if (plugin.getConfigManager().isWorldDisabled(victim.getWorld().getName())) {
            return;
        }
        
        // Check WorldGuard regions
        if (plugin.isWorldGuardEnabled() && plugin.getWorldGuardManager().isInDisabledRegion(victim)) {
            return;
        }
        
        // Cancel if damager is AFK
        if (plugin.getTagManager().isAFK(damager)) {
            event.setCancelled(true);
            String msg = plugin.getConfigManager().getMessage("afk-cant-hit");
            damager.sendMessage(plugin.getConfigManager().colorize(msg));
            return;
        }
        
        // If victim is AFK, cancel and give feedback
        if (plugin.getTagManager().isAFK(victim)) {
            event.setCancelled(true);
            String msg = plugin.getConfigManager().getMessage("afk-cant-hit");
            damager.sendMessage(plugin.getConfigManager().colorize(msg));
            // Small confirm sound
            try { damager.playSound(damager.getLocation(), plugin.getConfigManager().getAfkHitSound(), 1f, 1f); } catch (Throwable ignored) {}
            return;
        }

        // Check if players can hit each other
        if (!plugin.getTagManager().canHit(damager, victim)) {
            event.setCancelled(true);
            String msg = plugin.getConfigManager().getMessage("cannot-hit");
            damager.sendMessage(plugin.getConfigManager().colorize(msg));
            return;
        }
        
        // Tag both players for combat
        plugin.getTagManager().tagPlayer(victim, damager);
        plugin.getTagManager().tagPlayer(damager, victim);
        
        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("Tagged " + victim.getName() + " and " + damager.getName() + " for combat");
        }
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        
        // Remove combat tag from victim
        plugin.getTagManager().untagPlayer(victim);
        
        // Remove combat tag from killer if exists
        Player killer = victim.getKiller();
        // getKiller is null when no player caused the death, and then only the victim is untagged.
        if (killer != null) {
            plugin.getTagManager().untagPlayer(killer);
        }
        
        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("Removed combat tag from " + victim.getName() + " due to death" + 
                (killer != null ? " and from killer " + killer.getName() : ""));
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Any movement counts as activity
        Player player = event.getPlayer();
        // PlayerMoveEvent also fires on head rotation, so turning the camera alone refreshes
        // activity.
        plugin.getTagManager().updateActivity(player);
    }
}
