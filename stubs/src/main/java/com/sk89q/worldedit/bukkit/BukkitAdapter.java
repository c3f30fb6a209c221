// Stand-in for WorldEdit's BukkitAdapter: the stand-in WorldGuard works on the server's own worlds and
// locations, so adapting hands them on as they are.
package com.sk89q.worldedit.bukkit;

import org.bukkit.Location;
import org.bukkit.World;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    /**
     * Returns the Bukkit world itself; WorldEdit's adapt returns a WorldEdit world.
     */
    public static World adapt(World world) {
        return world;
    }

    public static Location adapt(Location location) {
        return location;
    }
}
