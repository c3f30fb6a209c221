/*
 * Keeps combat tags as per-player expiry times in milliseconds, a two-way record of which players
 * have fought each other, and activity times used to mark idle players as AFK. Listeners and
 * commands call tagPlayer, updateActivity, canHit and the query methods. The constructor starts
 * repeating server tasks that mark AFK players, sweep expired tags and, when enabled, show a
 * countdown in the action bar. A tag ends through expiry, an explicit untag or disconnect, and
 * each path also removes the player from every partner set.
 */
package com.pelvabex.gillcombat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TagManager {
    private final GillCombat plugin;
    /**
     * Maps a player UUID to the wall-clock millisecond at which the tag ends. An entry can outlive
     * its expiry by up to about a second until the sweep removes it, which is why isTagged also
     * compares against the current time.
     */
    private final Map<UUID, Long> taggedPlayers;
    /**
     * Millisecond time of each player's last recorded activity. An absent entry means none has
     * been recorded yet.
     */
    private final Map<UUID, Long> lastActivity;
    private final Set<UUID> afkPlayers;
    /**
     * tagPlayer adds each fighter to the other's set, so each pair is recorded both ways.
     */
    private final Map<UUID, Set<UUID>> combatPairs; // Track who is fighting who
    
    public TagManager(GillCombat plugin) {
        this.plugin = plugin;
        this.taggedPlayers = new ConcurrentHashMap<>();
        this.lastActivity = new ConcurrentHashMap<>();
        this.afkPlayers = ConcurrentHashMap.newKeySet();
        this.combatPairs = new ConcurrentHashMap<>();
        
        // The action-bar task is scheduled only if it was enabled when this constructor ran.
        startActivityCheck();
        startTagCheck();
        startActionBarUpdate();
    }
    
    /**
     * Only player receives a tag; damager gains just a partner entry. A disabled world or region
     * returns before anything is recorded, including the pair.
     */
    public void tagPlayer(Player player, Player damager) {
        // Check if world is disabled
        if (plugin.getConfigManager().isWorldDisabled(player.getWorld().getName())) {
            return;
        }
        
        // Check if region is disabled (if WorldGuard is enabled)
        if (plugin.isWorldGuardEnabled() && plugin.getWorldGuardManager().isInDisabledRegion(player)) {
            return;
        }
        
        UUID playerUUID = player.getUniqueId();
        UUID damagerUUID = damager.getUniqueId();
        int duration = plugin.getConfigManager().getTagDuration();
        long currentTime = System.currentTimeMillis();
        // tag-duration is in seconds, e.g. 15 at now = 1 000 000 gives 1 015 000. The long literal
        // makes the multiplication long, so a large duration cannot overflow int.
        long newTagTime = currentTime + (duration * 1000L);
        
        // Check if player was already tagged
        boolean wasAlreadyTagged = taggedPlayers.containsKey(playerUUID);
        long oldTagTime = taggedPlayers.getOrDefault(playerUUID, 0L);
        
        // Only send message if this is a fresh tag or the old tag is about to expire
        if (!wasAlreadyTagged || oldTagTime <= currentTime + 2000) { // Less than 2 seconds remaining
            String message = plugin.getConfigManager().getMessage("tagged")
                .replace("{player}", damager.getName());
            player.sendMessage(plugin.getConfigManager().colorize(message));
        }
        
        // Update tag time (refresh combat time)
        taggedPlayers.put(playerUUID, newTagTime);
        
        // Track combat pairs (both players are now in combat with each other)
        combatPairs.computeIfAbsent(playerUUID, k -> ConcurrentHashMap.newKeySet()).add(damagerUUID);
        combatPairs.computeIfAbsent(damagerUUID, k -> ConcurrentHashMap.newKeySet()).add(playerUUID);
    }
    
    /**
     * An entry whose time has passed counts as untagged even before the sweep deletes it.
     */
    public boolean isTagged(Player player) {
        return taggedPlayers.containsKey(player.getUniqueId()) && 
               taggedPlayers.get(player.getUniqueId()) > System.currentTimeMillis();
    }
    
    /**
     * Integer division floors: 14 999 ms gives 14. An expired, unswept entry clamps to 0 instead
     * of going negative.
     */
    public long getRemainingTagTime(Player player) {
        UUID uuid = player.getUniqueId();
        if (taggedPlayers.containsKey(uuid)) {
            long remaining = taggedPlayers.get(uuid) - System.currentTimeMillis();
            return Math.max(0, remaining) / 1000;
        }
        return 0;
    }
    
    public void untagPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        // Acts only when an entry existed, so untagging a player who is not tagged sends no
        // message. Removing their own set and then their UUID from every other set keeps the pairs
        // two-way.
        if (taggedPlayers.remove(uuid) != null) {
            // Remove from combat pairs
            combatPairs.remove(uuid);
            
            // Remove this player from others' combat pairs
            for (Set<UUID> pairs : combatPairs.values()) {
                pairs.remove(uuid);
            }
            
            String message = plugin.getConfigManager().getMessage("untagged");
            player.sendMessage(plugin.getConfigManager().colorize(message));
        }
    }
    
    /**
     * Besides disconnect and cleanup, this is the only place a player leaves the AFK set. The
     * built-in text is used when messages.afk-back is absent, since getMessage returns "" for a
     * missing key.
     */
    public void updateActivity(Player player) {
        UUID uuid = player.getUniqueId();
        lastActivity.put(uuid, System.currentTimeMillis());
        
        // If player was AFK, remove them from AFK list
        if (afkPlayers.contains(uuid)) {
            afkPlayers.remove(uuid);
            String backMsg = plugin.getConfigManager().getMessage("afk-back");
            if (backMsg == null || backMsg.isEmpty()) {
                backMsg = "&7you're no longer afk";
            }
            player.sendMessage(plugin.getConfigManager().colorize(backMsg));
            if (plugin.getConfigManager().isDebug()) {
                plugin.getLogger().info(player.getName() + " is no longer AFK");
            }
        }
    }
    
    public boolean isAFK(Player player) {
        return afkPlayers.contains(player.getUniqueId());
    }
    
    /**
     * Only player1's set is checked. Because tagPlayer fills both sets and every removal path
     * clears both, the answer is the same either way round. Partner entries persist until an
     * untag, sweep or disconnect, not until a time passes.
     */
    public boolean isInCombatWith(Player player1, Player player2) {
        UUID uuid1 = player1.getUniqueId();
        UUID uuid2 = player2.getUniqueId();
        
        // Check if they are both in combat and fighting each other
        return combatPairs.containsKey(uuid1) && combatPairs.get(uuid1).contains(uuid2);
    }
    
    /**
     * For a player with partners this returns the live set from combatPairs. For one without, it
     * returns a fresh empty set that is not stored.
     */
    public Set<UUID> getCombatPartners(Player player) {
        return combatPairs.getOrDefault(player.getUniqueId(), new HashSet<>());
    }
    
    public List<String> getCombatPartnerNames(Player player) {
        Set<UUID> partners = getCombatPartners(player);
        List<String> names = new ArrayList<>();
        
        for (UUID partnerUUID : partners) {
            Player partner = Bukkit.getPlayer(partnerUUID);
            if (partner != null && partner.isOnline()) {
                names.add(partner.getName());
            }
        }
        
        return names;
    }
    
    /**
     * Counts raw entries, including any that have expired but not yet been swept.
     */
    public int getTaggedPlayerCount() {
        return taggedPlayers.size();
    }
    
    public List<String> getAllTaggedPlayerNames() {
        List<String> names = new ArrayList<>();
        for (UUID uuid : taggedPlayers.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                long remaining = getRemainingTagTime(player);
                names.add(player.getName() + " (" + remaining + "s)");
            }
        }
        return names;
    }
    
    /**
     * Worked cases: neither tagged gives true. A tagged with partner B, B untagged, gives true. A
     * tagged and fighting C, hitting an untouched D, gives false, because D is not in A's partner
     * set.
     */
    public boolean canHit(Player attacker, Player victim) {
        boolean attackerTagged = isTagged(attacker);
        boolean victimTagged = isTagged(victim);
        
        // If neither is tagged, anyone can hit anyone
        if (!attackerTagged && !victimTagged) {
            return true;
        }
        
        // If either is in combat, check if they are fighting each other
        // This allows hitting combat partners even if one has a fresh tag
        return isInCombatWith(attacker, victim);
    }
    
    /**
     * Runs every 20 ticks. With a 30 s timeout (30 000 ms), a player last active at 0 is marked
     * AFK at the first check after 30 000 ms, e.g. 31 000. The set check sends the AFK message
     * only once. A player with no recorded activity defaults to now, so they cannot go AFK until
     * activity has been recorded once.
     */
    private void startActivityCheck() {
        new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                long afkTimeout = plugin.getConfigManager().getAfkTimeoutSeconds() * 1000L;
                
                // Check all players
                for (Player player : Bukkit.getOnlinePlayers()) {
                    UUID uuid = player.getUniqueId();
                    long lastActive = lastActivity.getOrDefault(uuid, now);
                    
                    // Check if player is AFK
                    if (now - lastActive > afkTimeout && !afkPlayers.contains(uuid)) {
                        afkPlayers.add(uuid);
                        String afkMsg = plugin.getConfigManager().getMessage("afk-now");
                        if (afkMsg != null && !afkMsg.isEmpty()) {
                            player.sendMessage(plugin.getConfigManager().colorize(afkMsg));
                        }
                        if (plugin.getConfigManager().isDebug()) {
                            plugin.getLogger().info(player.getName() + " is now AFK");
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // Check every second
    }
    
    /**
     * Runs every 20 ticks, so a tag can linger up to about a second past expiry. The map is
     * concurrent, so untagPlayer can remove from taggedPlayers during this iteration without a
     * ConcurrentModificationException.
     */
    private void startTagCheck() {
        new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                Iterator<Map.Entry<UUID, Long>> iterator = taggedPlayers.entrySet().iterator();
                
                while (iterator.hasNext()) {
                    Map.Entry<UUID, Long> entry = iterator.next();
                    if (entry.getValue() <= now) {
                        Player player = Bukkit.getPlayer(entry.getKey());
                        // An online player goes through untagPlayer and gets the untag message. An
                        // offline one is cleared directly with no message, mirroring untagPlayer's
                        // pair cleanup.
                        if (player != null && player.isOnline()) {
                            // Untag the online player
                            untagPlayer(player);
                        } else {
                            iterator.remove();
                            combatPairs.remove(entry.getKey());
                            // Remove from others' combat pairs
                            for (Set<UUID> pairs : combatPairs.values()) {
                                pairs.remove(entry.getKey());
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // Check every second
    }
    
    /**
     * The enabled flag and the frequency are read once here. A later config reload does not start,
     * stop or retime this task. The frequency is in ticks, e.g. 5 updates the bar four times a
     * second at 20 ticks per second.
     */
    private void startActionBarUpdate() {
        if (!plugin.getConfigManager().isActionBarEnabled()) {
            return;
        }
        
        int updateFrequency = plugin.getConfigManager().getActionBarUpdateFrequency();
        
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Map.Entry<UUID, Long> entry : taggedPlayers.entrySet()) {
                    UUID playerUUID = entry.getKey();
                    Player player = Bukkit.getPlayer(playerUUID);
                    
                    if (player != null && player.isOnline()) {
                        long remainingTime = entry.getValue() - System.currentTimeMillis();
                        
                        if (remainingTime > 0) {
                            // Floored, e.g. 4 999 ms shows 4. Entries with no time left are
                            // skipped, so updates stop before the sweep removes the entry.
                            int secondsLeft = (int) (remainingTime / 1000);
                            String actionBarTemplate = plugin.getConfigManager().getMessage("combat-actionbar");
                            
                            // A missing messages.combat-actionbar key returns "", which selects
                            // this built-in template.
                            if (actionBarTemplate == null || actionBarTemplate.isEmpty()) {
                                actionBarTemplate = "&c⚔ Combat Tagged ⚔ &7({time}s)";
                            }
                            
                            String actionBarMessage = plugin.getConfigManager().colorize(
                                actionBarTemplate.replace("{time}", String.valueOf(secondsLeft))
                            );
                            
                            sendActionBar(player, actionBarMessage);
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, updateFrequency, updateFrequency);
    }
    
    /**
     * Catching Throwable, rather than Exception, also catches errors such as NoSuchMethodError, so
     * each fallback is tried in turn. The title fallback uses 0 ticks of fade-in, 20 ticks shown
     * and 0 ticks of fade-out.
     */
    private void sendActionBar(Player player, String message) {
        try {
            // Modern Spigot method
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
        } catch (Throwable t) {
            try {
                // Fallback to title if action bar fails
                player.sendTitle("", message, 0, 20, 0);
            } catch (Throwable t2) {
                // Final fallback - just send as regular message
                if (plugin.getConfigManager().isDebug()) {
                    plugin.getLogger().warning("Failed to send action bar to " + player.getName() + ", using chat fallback");
                }
                player.sendMessage(message);
            }
        }
    }
    
    /**
     * Clears every record for the player without sending any message, so a player who logs out
     * mid-fight has no tag or AFK mark when they return.
     */
    public void handlePlayerDisconnect(Player player) {
        UUID uuid = player.getUniqueId();
        taggedPlayers.remove(uuid);
        lastActivity.remove(uuid);
        afkPlayers.remove(uuid);
        
        // Remove from combat pairs
        combatPairs.remove(uuid);
        
        // Remove from others' combat pairs
        for (Set<UUID> pairs : combatPairs.values()) {
            pairs.remove(uuid);
        }
    }
    
    /**
     * Empties all four collections, dropping every tag, activity time, AFK mark and partner record
     * at once.
     */
    public void cleanup() {
        taggedPlayers.clear();
        lastActivity.clear();
        afkPlayers.clear();
        combatPairs.clear();
    }
}
