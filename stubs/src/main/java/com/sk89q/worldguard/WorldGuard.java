// Stand-in for WorldGuard: its one platform is the stand-in server, and it keeps the regions of its worlds.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private final RegionContainer regionContainer = new RegionContainer();

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    /**
     * Returns this; WorldGuard returns a separate platform object.
     */
    public WorldGuard getPlatform() {
        return this;
    }

    public RegionContainer getRegionContainer() {
        return regionContainer;
    }
}
