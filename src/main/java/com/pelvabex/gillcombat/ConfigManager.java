/*
 * Wraps the plugin configuration with typed getters, each reading one key with a built-in default
 * so a missing key still gives a usable value. The getters read the cached configuration on every
 * call. Values therefore change after reloadConfig loads a fresh copy, or when other code sets
 * keys on that same object.
 */
package com.pelvabex.gillcombat;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    private final GillCombat plugin;
    private FileConfiguration config;
    
    public ConfigManager(GillCombat plugin) {
        this.plugin = plugin;
        reloadConfig();
    }
    
    /**
     * Bukkit's reloadConfig loads a new configuration object from disk. The reference has to be
     * fetched again, or the getters would keep reading the old one.
     */
    public void reloadConfig() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }
    
    public List<String> getDisabledWorlds() {
        return config.getStringList("disabled-worlds");
    }
    
    public List<String> getDisabledRegions() {
        return config.getStringList("disabled-regions");
    }
    
    public List<String> getDisabledCommands() {
        return config.getStringList("disabled-commands");
    }
    
    public int getTagDuration() {
        return config.getInt("tag-duration", 15);
    }
    
    public int getAfkTimeoutSeconds() {
        return config.getInt("afk-timeout-seconds", 30);
    }
    
    public boolean isDebug() {
        return config.getBoolean("debug", false);
    }
    
    public boolean isActionBarEnabled() {
        return config.getBoolean("enable-action-bar", true);
    }
    
    public int getActionBarUpdateFrequency() {
        return config.getInt("action-bar-update-frequency", 5);
    }
    
    /**
     * Keys sit under "messages.", e.g. getMessage("tagged") reads messages.tagged. An absent key
     * gives an empty string rather than null.
     */
    public String getMessage(String key) {
        return config.getString("messages." + key, "");
    }
    
    /**
     * Sound.valueOf needs the exact enum constant name. A misspelt value logs a warning and falls
     * back to the default sound instead of throwing.
     */
    public Sound getAfkHitSound() {
        try {
            return Sound.valueOf(config.getString("afk-hit-sound", "ENTITY_EXPERIENCE_ORB_PICKUP"));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid sound name in config, using default");
            return Sound.ENTITY_EXPERIENCE_ORB_PICKUP;
        }
    }
    
    public boolean isWorldDisabled(String worldName) {
        return getDisabledWorlds().contains(worldName);
    }
    
    public String colorize(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
