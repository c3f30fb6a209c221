// Stand-in for Bukkit's Sound: the sounds that GillCombat names.
package org.bukkit;

public enum Sound {
    /**
     * Only one constant, unlike Bukkit's full list.
     */
    ENTITY_EXPERIENCE_ORB_PICKUP
}
