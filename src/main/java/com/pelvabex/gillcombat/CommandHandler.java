/*
 * Routes the plugin's chat commands. The admin command branches on its first argument to reload
 * settings, add or remove a world in the disabled-worlds config list, clear one player's combat
 * tag, list tagged players or report WorldGuard status. The player commands report the sender's
 * own combat state. Each branch reads or changes state through the plugin's ConfigManager and
 * TagManager, and answers in chat after ConfigManager.colorize has turned '&' codes into colours.
 * Every handled branch returns true, so the server never prints its own usage text for them; only
 * an unmatched command name returns false.
 */
package com.pelvabex.gillcombat;

import java.util.List;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHandler implements CommandExecutor {
    private final GillCombat plugin;
    
    /**
     * Constructing the handler is enough to wire it up, because it registers itself for all four
     * names. Bukkit's getCommand returns null for a name the plugin has not declared, so each name
     * here must be declared or the constructor throws.
     */
    public CommandHandler(GillCombat plugin) {
        this.plugin = plugin;
        plugin.getCommand("gcombat").setExecutor(this);
        plugin.getCommand("tag").setExecutor(this);
        plugin.getCommand("combat").setExecutor(this);
        plugin.getCommand("combatpartners").setExecutor(this);
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // getName is the command's registered name, not the alias the player typed. With no
        // arguments the sender gets the help list rather than an error.
        if (command.getName().equalsIgnoreCase("gcombat") || command.getName().equalsIgnoreCase("gillcombat")) {
            if (args.length == 0) {
                sendHelp(sender);
                return true;
            }
            
            // Lowercasing the subcommand makes "Reload" and "reload" pick the same branch. Any
            // unknown word falls to the default case and shows help.
            switch (args[0].toLowerCase()) {
                case "reload":
                    // Each subcommand checks its own permission node first, so no argument parsing
                    // or lookup happens for a sender who lacks it.
                    if (!sender.hasPermission("gillcombat.reload")) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cYou don't have permission to do that!"));
                        return true;
                    }
                    
                    // This re-reads the file and swaps ConfigManager's cached configuration. Tag
                    // duration and messages take effect at once. The action-bar task keeps the
                    // on/off setting and frequency it read when TagManager was constructed.
                    plugin.getConfigManager().reloadConfig();
                    sender.sendMessage(plugin.getConfigManager().colorize(plugin.getConfigManager().getMessage("reload")));
                    return true;
                    
                case "disableworld":
                    if (!sender.hasPermission("gillcombat.disableworld")) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cYou don't have permission to do that!"));
                        return true;
                    }
                    
                    // The argument count is checked before the world lookup, so args[1] is only
                    // read when it exists.
                    if (args.length < 2) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cUsage: /gcombat disableworld <world>"));
                        return true;
                    }
                    
                    // Bukkit returns null for a name that matches no loaded world, so a world can
                    // only be listed while it is loaded.
                    World disableWorld = plugin.getServer().getWorld(args[1]);
                    if (disableWorld == null) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cWorld not found!"));
                        return true;
                    }
                    
                    // The list from getStringList is edited and then written back under the same
                    // key. The set call changes the live configuration, which ConfigManager also
                    // reads, so isWorldDisabled sees the change at once. saveConfig writes it to
                    // disk so it survives a restart.
                    List<String> disabledWorlds = plugin.getConfigManager().getDisabledWorlds();
                    // Storing getName() rather than the raw argument keeps the entry in the
                    // world's own spelling, which isWorldDisabled compares against. The contains
                    // check keeps a repeated command from adding a duplicate.
                    if (!disabledWorlds.contains(disableWorld.getName())) {
                        disabledWorlds.add(disableWorld.getName());
                        plugin.getConfig().set("disabled-worlds", disabledWorlds);
                        plugin.saveConfig();
                        sender.sendMessage(plugin.getConfigManager().colorize("&aWorld " + disableWorld.getName() + " added to disabled worlds."));
                    } else {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cWorld is already disabled!"));
                    }
                    return true;
                    
                case "enableworld":
                    if (!sender.hasPermission("gillcombat.enableworld")) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cYou don't have permission to do that!"));
                        return true;
                    }
                    
                    if (args.length < 2) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cUsage: /gcombat enableworld <world>"));
                        return true;
                    }
                    
                    World enableWorld = plugin.getServer().getWorld(args[1]);
                    if (enableWorld == null) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cWorld not found!"));
                        return true;
                    }
                    
                    List<String> currentDisabledWorlds = plugin.getConfigManager().getDisabledWorlds();
                    if (currentDisabledWorlds.contains(enableWorld.getName())) {
                        // List.remove(Object) drops only the first matching entry, which is enough
                        // because the disable branch never adds a duplicate.
                        currentDisabledWorlds.remove(enableWorld.getName());
                        plugin.getConfig().set("disabled-worlds", currentDisabledWorlds);
                        plugin.saveConfig();
                        sender.sendMessage(plugin.getConfigManager().colorize("&aWorld " + enableWorld.getName() + " removed from disabled worlds."));
                    } else {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cWorld is not disabled!"));
                    }
                    return true;
                    
                case "untag":
                    if (!sender.hasPermission("gillcombat.untag")) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cYou don't have permission to do that!"));
                        return true;
                    }
                    
                    if (args.length < 2) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cUsage: /gcombat untag <player>"));
                        return true;
                    }
                    
                    // getPlayer only finds online players; a null result is reported as not found.
                    Player targetPlayer = plugin.getServer().getPlayer(args[1]);
                    if (targetPlayer == null) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cPlayer not found!"));
                        return true;
                    }
                    
                    // isTagged also checks the expiry time. A tag whose time has passed, but which
                    // the once-a-second sweep has not yet removed, is therefore reported as not in
                    // combat.
                    if (plugin.getTagManager().isTagged(targetPlayer)) {
                        // untagPlayer clears the player from every partner set and sends them the
                        // configured "untagged" message. With the line below, the target receives
                        // two messages.
                        plugin.getTagManager().untagPlayer(targetPlayer);
                        sender.sendMessage(plugin.getConfigManager().colorize("&aRemoved combat tag from " + targetPlayer.getName()));
                        targetPlayer.sendMessage(plugin.getConfigManager().colorize("&aYour combat tag has been removed by an administrator."));
                    } else {
                        sender.sendMessage(plugin.getConfigManager().colorize("&c" + targetPlayer.getName() + " is not in combat!"));
                    }
                    return true;
                    
                case "list":
                    if (!sender.hasPermission("gillcombat.list")) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cYou don't have permission to do that!"));
                        return true;
                    }
                    
                    // The count is the raw map size. The names come from getAllTaggedPlayerNames,
                    // which lists only online players, each as "Name (12s)" with the remaining
                    // seconds.
                    int taggedCount = plugin.getTagManager().getTaggedPlayerCount();
                    if (taggedCount == 0) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&a✅ No players are currently in combat."));
                    } else {
                        sender.sendMessage(plugin.getConfigManager().colorize("&e⚔ Currently tagged players (" + taggedCount + "):"));
                        List<String> taggedPlayers = plugin.getTagManager().getAllTaggedPlayerNames();
                        for (String playerInfo : taggedPlayers) {
                            sender.sendMessage(plugin.getConfigManager().colorize("&7- " + playerInfo));
                        }
                    }
                    return true;
                    
                case "worldguard":
                    if (!sender.hasPermission("gillcombat.worldguard")) {
                        sender.sendMessage(plugin.getConfigManager().colorize("&cYou don't have permission to do that!"));
                        return true;
                    }
                    
                    // "Enabled" means a WorldGuardManager was created at start-up because the
                    // WorldGuard plugin was present. "Working" is that manager's own check, so the
                    // three replies tell absent, present but failing, and present and working
                    // apart.
                    if (plugin.isWorldGuardEnabled()) {
                        if (plugin.isWorldGuardWorking()) {
                            sender.sendMessage(plugin.getConfigManager().colorize("&a✅ WorldGuard is enabled and working properly!"));
                        } else {
                            sender.sendMessage(plugin.getConfigManager().colorize("&c❌ WorldGuard is enabled but not working properly!"));
                        }
                    } else {
                        sender.sendMessage(plugin.getConfigManager().colorize("&e⚠ WorldGuard is not enabled on this server."));
                    }
                    return true;
                    
                default:
                    sendHelp(sender);
                    return true;
            }
        }
        
        // Handle the /tag and /combat commands
        if (command.getName().equalsIgnoreCase("tag") || command.getName().equalsIgnoreCase("combat")) {
            // Tags are keyed by player UUID, so the console or a command block has no combat state
            // to report.
            if (!(sender instanceof Player)) {
                sender.sendMessage(plugin.getConfigManager().colorize("&cThis command can only be used by players!"));
                return true;
            }
            
            Player player = (Player) sender;
            
            if (plugin.getTagManager().isTagged(player)) {
                // Remaining time is floored to whole seconds, e.g. 14 999 ms left shows 14.
                long remainingSeconds = plugin.getTagManager().getRemainingTagTime(player);
                // The {status} placeholder is filled with a phrase containing '&' codes before
                // colorize runs, so codes in both the template and the phrase are converted. A
                // missing combat-status key yields an empty line.
                String combatMessage = plugin.getConfigManager().getMessage("combat-status")
                    .replace("{status}", "&c⚔ IN COMBAT ⚔");
                String timeMessage = plugin.getConfigManager().getMessage("combat-time-remaining")
                    .replace("{time}", String.valueOf(remainingSeconds));
                
                player.sendMessage(plugin.getConfigManager().colorize(combatMessage));
                player.sendMessage(plugin.getConfigManager().colorize(timeMessage));
                
                // Show combat partners
                List<String> partners = plugin.getTagManager().getCombatPartnerNames(player);
                if (!partners.isEmpty()) {
                    player.sendMessage(plugin.getConfigManager().colorize("&eCombat partners: &7" + String.join(", ", partners)));
                }
            } else {
                String peacefulMessage = plugin.getConfigManager().getMessage("combat-status")
                    .replace("{status}", "&a✅ NOT IN COMBAT ✅");
                player.sendMessage(plugin.getConfigManager().colorize(peacefulMessage));
            }
            
            return true;
        }
        
        // Handle the /combatpartners command
        if (command.getName().equalsIgnoreCase("combatpartners")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(plugin.getConfigManager().colorize("&cThis command can only be used by players!"));
                return true;
            }
            
            Player player = (Player) sender;
            
            // A tagged player can have an empty partner list: when a partner is untagged, that
            // partner is removed from this player's set while this player's own tag keeps running.
            if (plugin.getTagManager().isTagged(player)) {
                List<String> partners = plugin.getTagManager().getCombatPartnerNames(player);
                if (!partners.isEmpty()) {
                    player.sendMessage(plugin.getConfigManager().colorize("&e⚔ You are in combat with: &7" + String.join(", ", partners)));
                } else {
                    player.sendMessage(plugin.getConfigManager().colorize("&e⚔ You are in combat but have no active partners."));
                }
            } else {
                player.sendMessage(plugin.getConfigManager().colorize("&a✅ You are not in combat."));
            }
            
            return true;
        }
        
        // false is reached only for a command name none of the branches above handle.
        return false;
    }
    
    /**
     * The help lines are fixed text, not read from config, so a new subcommand needs a line added
     * here by hand.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(plugin.getConfigManager().colorize("&6&lGillCombat Help"));
        sender.sendMessage(plugin.getConfigManager().colorize("&e/gcombat reload &7- Reload the configuration"));
        sender.sendMessage(plugin.getConfigManager().colorize("&e/gcombat disableworld <world> &7- Disable combat tagging in a world"));
        sender.sendMessage(plugin.getConfigManager().colorize("&e/gcombat enableworld <world> &7- Enable combat tagging in a world"));
        sender.sendMessage(plugin.getConfigManager().colorize("&e/gcombat untag <player> &7- Remove combat tag from a player"));
        sender.sendMessage(plugin.getConfigManager().colorize("&e/gcombat list &7- List all currently tagged players"));
        sender.sendMessage(plugin.getConfigManager().colorize("&e/gcombat worldguard &7- Check WorldGuard status"));
        sender.sendMessage(plugin.getConfigManager().colorize("&e/tag &7- Check your combat status"));
        sender.sendMessage(plugin.getConfigManager().colorize("&e/combat &7- Check your combat status"));
        sender.sendMessage(plugin.getConfigManager().colorize("&e/combatpartners &7- Show who you are in combat with"));
    }
}
