// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.boss;

public enum BarStyle { SOLID }
