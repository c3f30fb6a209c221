// Stand-in for Bukkit's BukkitRunnable: a task that the server's scheduler runs by ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    /**
     * This returns no BukkitTask and allows scheduling twice; Bukkit's version returns a
     * BukkitTask and throws IllegalStateException when the task is already scheduled.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        plugin.getServer().scheduleTimer(this, delay, period);
    }
}
