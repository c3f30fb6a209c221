// Stand-in for the Minecraft server (Spigot): worlds, online players, ops, commands, plugins and a
// scheduler that server.Console ticks. All that the server shows is printed, colour codes left out.
package org.bukkit;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private long currentTick;

    public Server(PrintStream out) {
        this.out = out;
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            worlds.put(name, new World(name));
        }
        Bukkit.server = this;
    }

    public void print(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Location getSpawn() {
        return new Location(getWorld("world"), 0, 64, 0);
    }

    /**
     * Matches only a whole name, ignoring case, whereas Bukkit's getPlayer(String) also accepts a
     * name prefix.
     */
    public Player getPlayer(String name) {
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public void addPlayer(Player player) {
        players.put(player.getUniqueId(), player);
    }

    public void removePlayer(Player player) {
        players.remove(player.getUniqueId());
    }

    public void addOp(String name) {
        ops.add(name.toLowerCase());
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    public void addCommand(Command command) {
        commands.put(command.getName(), command);
        for (String alias : command.getAliases()) {
            commands.putIfAbsent(alias, command);
        }
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Tasks are keyed by their Runnable, so scheduling one again replaces its timing, where Bukkit
     * would start a second task, and none can be cancelled.
     */
    public void scheduleTimer(Runnable task, long delay, long period) {
        tasks.put(task, new long[] {currentTick + delay, period});
    }

    /**
     * A task runs once its due tick is reached, and its due tick then moves on by its period; a
     * task that throws is printed as SEVERE and stays scheduled.
     */
    public void tick() {
        currentTick++;
        for (Map.Entry<Runnable, long[]> task : List.copyOf(tasks.entrySet())) {
            long[] times = task.getValue();
            if (times[0] <= currentTick) {
                times[0] += times[1];
                try {
                    task.getKey().run();
                } catch (RuntimeException e) {
                    print("[SEVERE] Task failed: " + e);
                }
            }
        }
    }
}
