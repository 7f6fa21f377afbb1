/*
 * Checks that the edge of a residence holds. Players who are not members are kept out when ENTRY
 * is false, whether they walk in or teleport. Pistons, flowing fluids, hoppers and growing trees
 * cannot carry blocks or items across the edge of the claim made before each test. Each event test
 * fires a Bukkit event through the server and reads a false result as the plug-in refusing it.
 */
package sk.sellerex.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BorderTest extends PluginHarness {
    Residence r;

    @BeforeEach
    void home() {
        // The claim covers x 0..9 and z 0..9, so x 10 is the first column outside its east side,
        // and the tests below use it as the edge.
        r = claim(steve, "home", 0, 0, 9, 9);
    }

    @Test
    void entryOnFootAndNotices() throws Exception {
        // Putting into flags directly sets ENTRY without going through the flag command; flags the
        // map lacks read as their default.
        r.flags.put(Flag.ENTRY, false);
        assertFalse(alex.move(5, 64, 5));
        bar(alex, "entry-denied", "owner", "Steve");
        // The harness left alex at -100, so a refused move keeps him where he was.
        assertEquals(-100, alex.getLocation().getX());
        assertTrue(steve.move(5, 64, 5));
        bar(steve, "enter", "owner", "Steve", "name", "home");
        assertTrue(steve.move(20, 64, 20));
        bar(steve, "leave", "owner", "Steve", "name", "home");
        // ENTRY is checked through isMember, so a trusted player passes even with ENTRY false.
        r.trusted.add(alex.getUniqueId());
        assertTrue(alex.move(5, 64, 5));
        // config restarts the plug-in and replaces steve with a new player whose action bar list
        // starts empty, so any enter notice would show up here.
        config("notify:\n  enter-leave: false\n");
        assertTrue(steve.move(5, 64, 5));
        assertTrue(steve.actionBars.isEmpty());
    }

    @Test
    void entryByTeleport() {
        r.flags.put(Flag.ENTRY, false);
        assertFalse(alex.teleport(at(5, 5)));
        bar(alex, "entry-denied", "owner", "Steve");
        assertTrue(steve.teleport(at(5, 5)));
        // res.bypass lets a non-member teleport in even with ENTRY false.
        alex.grant("res.bypass", true);
        assertTrue(alex.teleport(at(5, 5)));
    }

    @Test
    void pistonsStayInTheirZone() {
        Block outside = block(11, 64, 5), edge = block(10, 64, 5);
        // The piston at x 11 pushes the edge block west into x 9, which is inside, so the push is
        // refused.
        assertFalse(server.fire(new BlockPistonExtendEvent(outside, List.of(edge), BlockFace.WEST)));
        // Even with nothing to push, a piston at x 10 facing west puts its head into x 9.
        assertFalse(server.fire(new BlockPistonExtendEvent(edge, List.of(), BlockFace.WEST)));
        assertTrue(server.fire(new BlockPistonExtendEvent(outside, List.of(), BlockFace.EAST)));
        assertTrue(server.fire(new BlockPistonExtendEvent(block(5, 64, 5), List.of(block(6, 64, 5)), BlockFace.EAST)));
        // Retracting from x 11 would pull the block at x 9 out of the claim.
        assertFalse(server.fire(new BlockPistonRetractEvent(outside, List.of(block(9, 64, 5)), BlockFace.WEST)));
        assertTrue(server.fire(new BlockPistonRetractEvent(block(13, 64, 5), List.of(outside), BlockFace.WEST)));
    }

    @Test
    void fluidsDoNotFlowIn() {
        // Only inward flow is refused: x 10 into x 9 fails, while inside-to-inside and
        // inside-to-outside pass.
        assertFalse(server.fire(new BlockFromToEvent(block(10, 64, 5), block(9, 64, 5))));
        assertTrue(server.fire(new BlockFromToEvent(block(8, 64, 5), block(9, 64, 5))));
        assertTrue(server.fire(new BlockFromToEvent(block(9, 64, 5), block(10, 64, 5))));
    }

    /**
     * Makes a real chest so that each inventory in the move events has a block location to test
     * against the claim.
     */
    Inventory chest(int x, int z) {
        Block b = block(x, 64, z);
        b.setType(Material.CHEST);
        return ((Container) b.getState()).getInventory();
    }

    @Test
    void hoppersDoNotCrossZones() {
        Inventory in = chest(5, 5), in2 = chest(6, 5), out = chest(10, 5);
        // A transfer is refused when source and destination lie on different sides of the edge, in
        // either direction.
        assertFalse(server.fire(new InventoryMoveItemEvent(in, out, out)));
        assertFalse(server.fire(new InventoryMoveItemEvent(out, in, out)));
        assertTrue(server.fire(new InventoryMoveItemEvent(in, in2, in2)));
        assertTrue(server.fire(new InventoryMoveItemEvent(out, chest(11, 5), out)));
    }

    @Test
    void treesStayInTheirZone() {
        // The part at x 9 is inside the claim and the part at x 10 is outside.
        BlockState inside = block(9, 64, 5).getState(), outside = block(10, 64, 5).getState();
        List<BlockState> parts = new ArrayList<>(List.of(inside, outside));
        // Growth is trimmed rather than refused: parts lying on the other side of the edge from
        // the root are removed from the list.
        server.fire(new StructureGrowEvent(inside.getLocation(), parts));
        assertEquals(List.of(inside), parts);
        parts = new ArrayList<>(List.of(inside, outside));
        server.fire(new StructureGrowEvent(outside.getLocation(), parts));
        assertEquals(List.of(outside), parts);
    }
}
