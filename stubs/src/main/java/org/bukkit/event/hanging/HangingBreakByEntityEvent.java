/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class HangingBreakByEntityEvent extends Event implements Cancellable {
    private final Hanging hanging;
    private final Entity remover;
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    public HangingBreakByEntityEvent(Hanging hanging, Entity remover) { this.hanging = hanging; this.remover = remover; }

    public Hanging getEntity() { return hanging; }
    public Entity getRemover() { return remover; }
}
