/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
}
