/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Location getLocation();
    Material getType();
    void setType(Material type);
    BlockState getState();
    Block getRelative(BlockFace face);
}
