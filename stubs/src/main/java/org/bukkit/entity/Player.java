// Stand-in for Bukkit's Player: an online player of the stand-in server; all it receives is printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements Entity, CommandSender {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private Location location;
    private Player killer;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.isOp(name);
    }

    /**
     * The location, volume and pitch are ignored, and only the player and the sound are printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] (sound) " + sound);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("[" + name + "] (title) " + title + " " + subtitle);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            server.print("[" + name + "] (" + type.name().toLowerCase().replace('_', ' ') + ") "
                + BaseComponent.toLegacyText(components));
        }
    }
}
