// Stand-in for Bukkit's ChatColor: turns "&c"-style codes into Minecraft's section-sign colour codes.
package org.bukkit;

public final class ChatColor {
    private static final String CODES = "0123456789abcdefklmnorx";

    private ChatColor() {
    }

    public static String translateAlternateColorCodes(char alternateChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i + 1 < chars.length; i++) {
            if (chars[i] == alternateChar && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
