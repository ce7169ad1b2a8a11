// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit;

public record Color(int argb) {
    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color(alpha << 24 | red << 16 | green << 8 | blue);
    }
}
