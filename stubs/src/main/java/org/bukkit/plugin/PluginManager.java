// Stand-in for Bukkit's PluginManager: the server's plugins, and events handed to every registered
// listener method marked @EventHandler that takes them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        return plugins.values();
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.put(listener, plugin);
    }

    public void callEvent(Object event) {
        for (Map.Entry<Listener, JavaPlugin> entry : listeners.entrySet()) {
            // Only public methods are searched here, whereas Bukkit also registers non-public
            // @EventHandler methods that a listener class declares.
            for (Method method : entry.getKey().getClass().getMethods()) {
                // Only an exact parameter class match is called, in registration order. Bukkit
                // also matches handlers that take a supertype of the event and honours
                // EventPriority and ignoreCancelled, both of which are ignored here.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == event.getClass()) {
                    try {
                        method.invoke(entry.getKey(), event);
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        entry.getValue().getLogger().severe("Could not pass " + event.getClass().getSimpleName()
                            + ": " + (e.getCause() != null ? e.getCause() : e));
                    }
                }
            }
        }
    }
}
