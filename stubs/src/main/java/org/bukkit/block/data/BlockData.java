// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
