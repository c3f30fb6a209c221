// Stand-in for WorldGuard's ProtectedRegion: the blocks between two corners.
package com.sk89q.worldguard.protection.regions;

import org.bukkit.Location;

public class ProtectedRegion {
    private final String id;
    private final int[] min;
    private final int[] max;

    public ProtectedRegion(String id, int[] corner1, int[] corner2) {
        this.id = id.toLowerCase();
        this.min = new int[3];
        this.max = new int[3];
        for (int i = 0; i < 3; i++) {
            min[i] = Math.min(corner1[i], corner2[i]);
            max[i] = Math.max(corner1[i], corner2[i]);
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Takes a Bukkit Location, floors each coordinate and treats both corners as inclusive;
     * WorldGuard's contains takes a vector.
     */
    public boolean contains(Location location) {
        double[] point = {location.getX(), location.getY(), location.getZ()};
        for (int i = 0; i < 3; i++) {
            int block = (int) Math.floor(point[i]);
            if (block < min[i] || block > max[i]) {
                return false;
            }
        }
        return true;
    }
}
