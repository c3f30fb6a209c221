/*
 * Decides whether a player is standing inside any WorldGuard region that the plugin config names
 * as disabled. The constructor probes the WorldGuard API once and stores the result in
 * worldGuardAvailable. isInDisabledRegion returns false straight away if the plugin's WorldGuard
 * toggle is off, the probe failed, any input is null or the region list is empty. Otherwise it
 * resolves each configured name in the player's world and tests it against the regions that apply
 * at the player's location. Any exception during the lookup is logged and treated as "not in a
 * disabled region".
 */
package com.pelvabex.gillcombat;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Handles WorldGuard region checking with error handling
 */
public class WorldGuardManager {
    
    private final GillCombat plugin;
    /**
     * Only checkWorldGuardAvailability writes this, and that runs only from the constructor, so a
     * WorldGuard that becomes usable later is still reported as unavailable.
     */
    private boolean worldGuardAvailable = false;
    
    public WorldGuardManager(GillCombat plugin) {
        this.plugin = plugin;
        checkWorldGuardAvailability();
    }
    
    /**
     * Check if WorldGuard is available and working
     */
    private void checkWorldGuardAvailability() {
        try {
            // The return value is discarded; the call only proves the API resolves, and any
            // Exception it throws is caught below and marks the integration unavailable.
            WorldGuard.getInstance().getPlatform().getRegionContainer();
            worldGuardAvailable = true;
            plugin.getLogger().info("WorldGuard integration successfully initialized!");
        } catch (Exception e) {
            worldGuardAvailable = false;
            plugin.getLogger().warning("WorldGuard integration failed: " + e.getMessage());
        }
    }
    
    /**
     * Check if player is in a disabled region with error handling
     */
    public boolean isInDisabledRegion(Player player) {
        // Both the plugin-level toggle and the construction-time probe must be true, otherwise no
        // region ever counts as disabled.
        if (!plugin.isWorldGuardEnabled() || !worldGuardAvailable) {
            return false;
        }
        
        if (player == null) {
            return false;
        }
        
        Location location = player.getLocation();
        if (location == null) {
            return false;
        }
        
        World world = location.getWorld();
        if (world == null) {
            return false;
        }
        
        List<String> disabledRegions = plugin.getConfigManager().getDisabledRegions();
        if (disabledRegions == null || disabledRegions.isEmpty()) {
            return false;
        }
        
        try {
            RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
            if (container == null) {
                return false;
            }
            
            RegionManager regionManager = container.get(BukkitAdapter.adapt(world));
            if (regionManager == null) {
                return false;
            }
            
            RegionQuery query = container.createQuery();
            if (query == null) {
                return false;
            }
            
            // Check each disabled region
            for (String regionName : disabledRegions) {
                // Blank or null entries in the config list are ignored rather than looked up.
                if (regionName == null || regionName.trim().isEmpty()) {
                    continue; // Skip null or empty region names
                }
                
                // Lookup is scoped to the player's world, so a name defined only in another world
                // returns null and is skipped.
                ProtectedRegion region = regionManager.getRegion(regionName);
                // Returns on the first match, so later names are not checked. Example: with config
                // [spawn, arena] and a player inside arena, spawn is tested first and does not
                // match, then arena matches and the result is true.
                if (region != null && query.getApplicableRegions(BukkitAdapter.adapt(location))
                    .getRegions().contains(region)) {
                    if (plugin.getConfigManager().isDebug()) {
                        plugin.getLogger().info("Player " + player.getName() + " is in disabled region: " + regionName);
                    }
                    return true;
                }
            }
            
        } catch (Exception e) {
            // Log the error but don't crash the plugin
            plugin.getLogger().warning("Error checking WorldGuard regions for player " + player.getName() + ": " + e.getMessage());
            // The full stack trace is printed only in debug mode; otherwise only the message is
            // logged and execution falls through to false.
            if (plugin.getConfigManager().isDebug()) {
                e.printStackTrace();
            }
        }
        
        return false;
    }
    
    /**
     * Check if WorldGuard integration is working
     */
    public boolean isWorldGuardWorking() {
        // Reflects only the probe result, not the plugin's WorldGuard toggle.
        return worldGuardAvailable;
    }
}
