// Stand-in for the Minecraft server's console (Spigot): `java -jar server.jar [--worldguard] <plugin jar>...`
// loads each plugin as a server does, ticks the scheduler 20 times a second and turns each console line
// into a command or a player's event. README.md lists the lines.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {
    private final Server server;
    private final PluginManager pluginManager;
    private final File folder;
    private final CommandSender sender = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            server.print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Console(PrintStream out, File folder, boolean worldGuard) {
        this.server = new Server(out);
        this.pluginManager = server.getPluginManager();
        this.folder = folder;
        if (worldGuard) {
            JavaPlugin worldGuardPlugin = new JavaPlugin();
            worldGuardPlugin.init(server, "WorldGuard", new File(folder, "plugins/WorldGuard"), null);
            pluginManager.addPlugin(worldGuardPlugin);
        }
    }

    @SuppressWarnings("unchecked")
    public void enable(List<File> jars) throws Exception {
        List<JavaPlugin> loaded = new ArrayList<>();
        // Jars load and enable in command-line order. Their plugin.yml depend and softdepend
        // entries, which a real server uses to order loading, are not read.
        for (File jar : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader());
            URL descriptionFile = loader.findResource("plugin.yml");
            if (descriptionFile == null) {
                throw new IllegalArgumentException(jar + " holds no plugin.yml");
            }
            Map<String, Object> description;
            try (InputStream in = descriptionFile.openStream()) {
                description = new Yaml().load(in);
            }
            Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
            for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
                server.addCommand(new Command(command.getKey(), (List<String>) command.getValue().getOrDefault("aliases", List.of())));
            }
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
            String name = (String) description.get("name");
            plugin.init(server, name, new File(folder, "plugins/" + name), loader);
            pluginManager.addPlugin(plugin);
            loaded.add(plugin);
        }
        for (JavaPlugin plugin : loaded) {
            plugin.onEnable();
        }
    }

    public boolean line(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "":
                    break;
                case "stop":
                    for (JavaPlugin plugin : pluginManager.getPlugins()) {
                        plugin.onDisable();
                    }
                    return false;
                case "wait":
                    for (int i = 0; i < Double.parseDouble(words[1]) * 20; i++) {
                        server.tick();
                        Thread.sleep(50);
                    }
                    break;
                case "join":
                    Player joined = new Player(server, words[1], server.getSpawn());
                    server.addPlayer(joined);
                    pluginManager.callEvent(new PlayerJoinEvent(joined));
                    server.print(joined.getName() + " joined the game");
                    break;
                case "op":
                    server.addOp(words[1]);
                    server.print("Made " + words[1] + " a server operator");
                    break;
                case "region":
                    if (pluginManager.getPlugin("WorldGuard") == null) {
                        throw new IllegalArgumentException("WorldGuard is not on this server");
                    }
                    int[] corners = Arrays.stream(words, 3, 9).mapToInt(Integer::parseInt).toArray();
                    WorldGuard.getInstance().getPlatform().getRegionContainer().get(world(words[1]))
                        .addRegion(new ProtectedRegion(words[2], Arrays.copyOf(corners, 3), Arrays.copyOfRange(corners, 3, 6)));
                    server.print("Region " + words[2] + " defined in " + words[1]);
                    break;
                case "quit":
                case "move":
                case "tp":
                case "hit":
                case "kill":
                case "respawn":
                case "chat":
                    playerLine(words, player(words[1]));
                    break;
                default:
                    server.dispatchCommand(sender, line);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            server.print("Missing arguments: " + line);
        } catch (IllegalArgumentException e) {
            server.print(e.getMessage());
        }
        return true;
    }

    private void playerLine(String[] words, Player player) {
        switch (words[0]) {
            case "quit":
                pluginManager.callEvent(new PlayerQuitEvent(player));
                server.removePlayer(player);
                server.print(player.getName() + " left the game");
                break;
            case "move":
                // The location changes before the event fires, so listeners cannot see the old
                // position or cancel the move. In Bukkit, PlayerMoveEvent carries the from and to
                // locations and can be cancelled.
                player.setLocation(location(player.getWorld(), words, 2));
                pluginManager.callEvent(new PlayerMoveEvent(player));
                break;
            case "tp":
                player.setLocation(location(world(words[2]), words, 3));
                pluginManager.callEvent(new PlayerTeleportEvent(player));
                break;
            case "hit":
                Player victim = player(words[2]);
                EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(player, victim);
                pluginManager.callEvent(hit);
                server.print(hit.isCancelled() ? "The hit was cancelled" : victim.getName() + " was hit by " + player.getName());
                break;
            case "kill":
                player.setKiller(words.length > 2 ? player(words[2]) : null);
                pluginManager.callEvent(new PlayerDeathEvent(player));
                server.print(player.getName() + " died");
                break;
            case "respawn":
                // The player is placed at spawn before the event fires, so listeners cannot pick
                // the respawn point as Bukkit's setRespawnLocation allows.
                player.setLocation(server.getSpawn());
                pluginManager.callEvent(new PlayerRespawnEvent(player));
                break;
            default:
                String message = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
                if (!message.startsWith("/")) {
                    // A line with no leading slash is rejected here, whereas a real server would
                    // send it as chat.
                    throw new IllegalArgumentException("A command starts with /");
                }
                PlayerCommandPreprocessEvent command = new PlayerCommandPreprocessEvent(player, message);
                pluginManager.callEvent(command);
                if (!command.isCancelled()) {
                    server.dispatchCommand(player, message.substring(1));
                }
        }
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("No world named " + name);
        }
        return world;
    }

    private Location location(World world, String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    public static void main(String[] args) throws Exception {
        List<String> arguments = new ArrayList<>(Arrays.asList(args));
        boolean worldGuard = arguments.remove("--worldguard");
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Console console = new Console(out, new File("."), worldGuard);
        console.enable(arguments.stream().map(File::new).toList());
        Thread ticker = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (console) {
                    console.server.tick();
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean running = true;
        while (running) {
            String line = in.readLine();
            synchronized (console) {
                if (System.console() == null && line != null) {
                    out.println("> " + line);
                }
                running = console.line(line != null ? line : "stop");
            }
        }
    }
}
