/*
 * Cancels commands that the config lists as disabled during combat, but only for players the tag
 * manager reports as tagged. Commands and config entries are lowercased and compared after each
 * has its first character dropped.
 */
package com.pelvabex.gillcombat.listeners;

import com.pelvabex.gillcombat.GillCombat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Command listener for combat tagged players
 */
public class CommandListener implements Listener {
    
    private final GillCombat plugin;
    
    public CommandListener(GillCombat plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        
        if (!plugin.getTagManager().isTagged(player)) {
            return;
        }
        
        // Drops the leading slash and lowercases, so "/Spawn home" becomes "spawn home", and the
        // main command is "spawn".
        String command = event.getMessage().toLowerCase().substring(1); // Remove '/'
        String mainCommand = command.split(" ")[0]; // Get main command without arguments
        
        // Check if command is disabled during combat
        for (String disabledCommand : plugin.getConfigManager().getDisabledCommands()) {
            // Config entries must also start with a slash, because their first character is
            // dropped too: "/spawn" becomes "spawn".
            String blockedCommand = disabledCommand.toLowerCase().substring(1); // Remove '/' from config
            // "plugin:spawn" also matches, because it ends with ":spawn".
            if (mainCommand.equals(blockedCommand) || mainCommand.endsWith(":" + blockedCommand)) { // Also plugin:command
                event.setCancelled(true);
                // This text is fixed in code, not read through getMessage.
                player.sendMessage(plugin.getConfigManager().colorize("&cYou cannot use this command while in combat!"));
                return;
            }
        }
    }
}
