// Stand-in for Bukkit's Entity: what damage events hand out.
package org.bukkit.entity;

public interface Entity {
}
