// Stand-in for WorldGuard's RegionContainer: a RegionManager for each world.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.managers.RegionManager;

import org.bukkit.World;

public class RegionContainer {
    private final Map<World, RegionManager> managers = new HashMap<>();

    /**
     * Creates an empty manager on first use, whereas WorldGuard's get can return null.
     */
    public RegionManager get(World world) {
        return managers.computeIfAbsent(world, key -> new RegionManager());
    }

    public RegionQuery createQuery() {
        return new RegionQuery(this);
    }
}
