/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockIgniteEvent extends BlockEvent implements Cancellable {
    public enum IgniteCause { LAVA, FLINT_AND_STEEL, SPREAD, LIGHTNING, FIREBALL, ENDER_CRYSTAL, EXPLOSION, ARROW }

    private final IgniteCause cause;
    private final Player player;
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    /**
     * Takes only a player; Bukkit's constructor takes any igniting entity, and getPlayer gives
     * null for non-players.
     */
    public BlockIgniteEvent(Block block, IgniteCause cause, Player player) { super(block); this.cause = cause; this.player = player; }

    public IgniteCause getCause() { return cause; }
    public Player getPlayer() { return player; }
}
