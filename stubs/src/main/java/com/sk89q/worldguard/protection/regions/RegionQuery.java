// Stand-in for WorldGuard's RegionQuery: finds the regions at a location.
package com.sk89q.worldguard.protection.regions;

import java.util.HashSet;
import java.util.Set;

import com.sk89q.worldguard.protection.ApplicableRegionSet;

import org.bukkit.Location;

public class RegionQuery {
    private final RegionContainer container;

    public RegionQuery(RegionContainer container) {
        this.container = container;
    }

    /**
     * Takes a Bukkit Location, whereas WorldGuard's query takes a WorldEdit location.
     */
    public ApplicableRegionSet getApplicableRegions(Location location) {
        Set<ProtectedRegion> regions = new HashSet<>();
        for (ProtectedRegion region : container.get(location.getWorld()).getRegions()) {
            if (region.contains(location)) {
                regions.add(region);
            }
        }
        return new ApplicableRegionSet(regions);
    }
}
