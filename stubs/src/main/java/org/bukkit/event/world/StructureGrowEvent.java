/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class StructureGrowEvent extends Event implements Cancellable {
    private final Location location;
    private final List<BlockState> blocks;
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    public StructureGrowEvent(Location location, List<BlockState> blocks) { this.location = location; this.blocks = blocks; }

    public Location getLocation() { return location; }
    public List<BlockState> getBlocks() { return blocks; }
}
