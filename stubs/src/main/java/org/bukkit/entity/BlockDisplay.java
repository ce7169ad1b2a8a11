// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {
    public BlockDisplay() {
        super(EntityType.BLOCK_DISPLAY);
    }

    public void setBlock(BlockData block) {
    }
}
