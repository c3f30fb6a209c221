/*
 * Plugin entry point that builds the shared managers and hands them out through getters to
 * listeners and commands. Configuration is loaded first, because TagManager reads settings in its
 * constructor when it schedules its repeating tasks. The WorldGuard manager exists only when that
 * plugin is installed, so callers check isWorldGuardEnabled before using it. Listeners and the
 * command handler are registered last, once every manager they reach through the getters exists.
 */
package com.pelvabex.gillcombat;

import com.pelvabex.gillcombat.listeners.CombatListener;
import com.pelvabex.gillcombat.listeners.CommandListener;
import com.pelvabex.gillcombat.listeners.PlayerListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class GillCombat extends JavaPlugin {
    private static GillCombat instance;
    private TagManager tagManager;
    private ConfigManager configManager;
    private WorldGuardManager worldGuardManager;
    
    @Override
    public void onEnable() {
        instance = this;
        // saveDefaultConfig copies the bundled config.yml only when no file exists yet, leaving an
        // edited file untouched.
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        
        // Initialize WorldGuard integration if available
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
            worldGuardManager = new WorldGuardManager(this);
            getLogger().info("WorldGuard integration enabled!");
        } else {
            getLogger().info("WorldGuard not found, region support disabled.");
        }
        
        // TagManager schedules its repeating tasks as it is built, so it needs configManager
        // already set.
        tagManager = new TagManager(this);
        
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        getServer().getPluginManager().registerEvents(new CommandListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        
        new CommandHandler(this);
        
        getLogger().info("GillCombat has been enabled!");
    }
    
    @Override
    public void onDisable() {
        // Tags live only in memory, so disabling or reloading the plugin drops every combat tag
        // and AFK mark.
        tagManager.cleanup();
        getLogger().info("GillCombat has been disabled!");
    }
    
    public static GillCombat getInstance() {
        return instance;
    }
    
    public TagManager getTagManager() {
        return tagManager;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public WorldGuardManager getWorldGuardManager() {
        return worldGuardManager;
    }
    
    /**
     * When this is false, getWorldGuardManager returns null.
     */
    public boolean isWorldGuardEnabled() {
        return worldGuardManager != null;
    }
    
    public boolean isWorldGuardWorking() {
        return worldGuardManager != null && worldGuardManager.isWorldGuardWorking();
    }
}
