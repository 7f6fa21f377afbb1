/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity who;
    private final Inventory top, clicked;
    private final int slot;
    private final ClickType click;
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    public InventoryClickEvent(HumanEntity who, Inventory top, Inventory clicked, int slot, ClickType click) {
        this.who = who; this.top = top; this.clicked = clicked; this.slot = slot; this.click = click;
    }

    public HumanEntity getWhoClicked() { return who; }
    public Inventory getInventory() { return top; }
    public Inventory getClickedInventory() { return clicked; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    /**
     * Reads the clicked inventory at the stored slot; the real event reads through the view at the
     * raw slot.
     */
    public ItemStack getCurrentItem() { return clicked == null ? null : clicked.getItem(slot); }
}
