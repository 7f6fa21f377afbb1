/*
 * Enforces residence boundaries for player movement and for block and item transfers that cross
 * them. Each handler resolves locations through the manager's at() lookup and compares the
 * resulting Residence objects by identity, with null meaning unclaimed land. Walking and teleports
 * are gated by the ENTRY flag, membership and the res.bypass permission. Pistons, fluids, hoppers
 * and structure growth are cancelled or trimmed whenever they would carry something into or out of
 * a different zone.
 */
package sk.sellerex.res;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.StructureGrowEvent;

public class ExtraListener implements Listener {

    private final ResPlugin plugin;
    private final ResidenceManager mgr;

    public ExtraListener(ResPlugin plugin, ResidenceManager mgr) {
        this.plugin = plugin;
        this.mgr = mgr;
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent e) {
        Location from = e.getFrom(), to = e.getTo();
        if (to == null) return;
        // Moves within one block, such as turning the head or stepping from x 10.2 to 10.8, are
        // ignored, so residence lookups run only when the block position or world changes.
        if (from.getWorld() == to.getWorld()
                && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ()) return;

        Residence fromRes = mgr.at(from);
        Residence toRes = mgr.at(to);
        // Staying in the same residence, or moving through unclaimed land, needs neither a check
        // nor a message.
        if (fromRes == toRes) return;

        Player p = e.getPlayer();

        // Entry is checked only when crossing into a residence; leaving one is never blocked, and
        // cancelling keeps the player at the from position.
        if (toRes != null
                && !toRes.flag(Flag.ENTRY)
                && !toRes.isMember(p.getUniqueId())
                && !p.hasPermission("res.bypass")) {
            e.setCancelled(true);
            plugin.lang().bar(p, "entry-denied", "owner", plugin.nameOf(toRes.owner));
            return;
        }

        // Enter and leave messages default to on when the config key is absent.
        if (!plugin.getConfig().getBoolean("notify.enter-leave", true)) return;

        // When walking straight from one residence into another, only the enter message for the
        // new one is shown.
        if (toRes != null) {
            plugin.lang().bar(p, "enter",
                    "owner", plugin.nameOf(toRes.owner), "name", toRes.name);
        } else if (fromRes != null) {
            plugin.lang().bar(p, "leave",
                    "owner", plugin.nameOf(fromRes.owner), "name", fromRes.name);
        }
    }

    // --- pistons -----------------------------------------------------------

    /** Deny if any moved block or its destination lies in a residence other than the piston's. */
    private boolean pistonDenied(Block piston, List<Block> blocks, BlockFace move) {
        // Unclaimed blocks and destinations always pass. A piston in zone A may therefore move
        // blocks between A and unclaimed land but never touch another zone; a piston in unclaimed
        // land may not move any claimed block.
        Residence home = mgr.at(piston.getLocation());
        for (Block b : blocks) {
            Residence from = mgr.at(b.getLocation());
            Residence to = mgr.at(b.getRelative(move).getLocation());
            if ((from != null && from != home) || (to != null && to != home)) return true;
        }
        return false;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent e) {
        Block piston = e.getBlock();
        BlockFace dir = e.getDirection();
        Residence home = mgr.at(piston.getLocation());
        // The head position is checked on its own because the arm occupies it even when nothing is
        // pushed and getBlocks() is empty.
        Residence head = mgr.at(piston.getRelative(dir).getLocation());
        // The extended arm must stay inside the piston's own zone.
        if (head != null && head != home) { e.setCancelled(true); return; }
        if (pistonDenied(piston, e.getBlocks(), dir)) e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent e) {
        // Each pulled block's destination is taken one step along the opposite face of the event's
        // direction.
        if (pistonDenied(e.getBlock(), e.getBlocks(), e.getDirection().getOppositeFace()))
            e.setCancelled(true);
    }

    // --- fluid -------------------------------------------------------------

    @EventHandler(ignoreCancelled = true)
    public void onFlow(BlockFromToEvent e) {
        // Flow into unclaimed land is always allowed. Flow into a residence is allowed only from
        // inside that same residence, so liquid outside cannot spread across its border.
        Residence to = mgr.at(e.getToBlock().getLocation());
        if (to == null) return;
        Residence from = mgr.at(e.getBlock().getLocation());
        if (from != to) e.setCancelled(true);
    }

    // --- teleport ----------------------------------------------------------

    @EventHandler(ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent e) {
        Location to = e.getTo();
        if (to == null) return;
        Residence dest = mgr.at(to);
        if (dest == null) return;
        // Teleports within one residence skip the check. Unlike walking, arriving in unclaimed
        // land is never gated.
        if (mgr.at(e.getFrom()) == dest) return;          // already inside

        Player p = e.getPlayer();
        if (!dest.flag(Flag.ENTRY) && !dest.isMember(p.getUniqueId())
                && !p.hasPermission("res.bypass")) {
            e.setCancelled(true);
            plugin.lang().bar(p, "entry-denied", "owner", plugin.nameOf(dest.owner));
        }
    }

    // --- hoppers -----------------------------------------------------------

    @EventHandler(ignoreCancelled = true)
    public void onHopper(InventoryMoveItemEvent e) {
        // An inventory without a location gives no source zone to protect, so the move proceeds.
        Location src = e.getSource().getLocation();
        if (src == null) return;
        Location dst = e.getDestination().getLocation();
        Location ini = e.getInitiator().getLocation();

        // A missing destination or initiator location counts as unclaimed. For example, an
        // unclaimed hopper pulling from a chest in zone A has ri null and rs A, so the move is
        // cancelled.
        Residence rs = mgr.at(src);
        Residence rd = dst == null ? null : mgr.at(dst);
        Residence ri = ini == null ? null : mgr.at(ini);

        // Taking out of a residence is only allowed for an initiator in the same zone.
        if (rs != null && ri != rs) e.setCancelled(true);
        // Putting in also checks the destination zone.
        else if (rd != null && ri != rd) e.setCancelled(true);
    }

    // --- growth ------------------------------------------------------------

    @EventHandler(ignoreCancelled = true)
    public void onGrow(StructureGrowEvent e) {
        // Parts of the grown structure outside the origin's residence are removed from
        // getBlocks(), so only the remaining blocks are placed. A tree in unclaimed land cannot
        // grow into a claim, and one inside a claim cannot reach past its edge.
        final Residence home = mgr.at(e.getLocation());
        e.getBlocks().removeIf(bs -> mgr.at(bs.getLocation()) != home);
    }

}
