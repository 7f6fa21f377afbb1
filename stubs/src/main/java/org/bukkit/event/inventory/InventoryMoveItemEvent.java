/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory source, destination, initiator;
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    public InventoryMoveItemEvent(Inventory source, Inventory destination, Inventory initiator) {
        this.source = source; this.destination = destination; this.initiator = initiator;
    }

    public Inventory getSource() { return source; }
    public Inventory getDestination() { return destination; }
    /**
     * Returns whatever was passed in, whereas the real event takes a flag and returns the source
     * or the destination.
     */
    public Inventory getInitiator() { return initiator; }
}
