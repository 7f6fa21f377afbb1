/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();
    int getMinHeight();
    /** Exclusive: one above the highest block. */
    int getMaxHeight();
    int getHighestBlockYAt(int x, int z);
    Block getBlockAt(int x, int y, int z);
}
