/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.inventory;

public interface InventoryView {
    Inventory getTopInventory();
}
