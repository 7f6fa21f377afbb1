/*
 * Stand-in for a world (see README): "world", flat, build height -64 to 319, grass at y 63 over
 * stone and air above; changed blocks and chest contents are kept.
 */
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;

public class StandinWorld implements World {
    private final Map<List<Integer>, Material> changed = new HashMap<>();
    private final Map<List<Integer>, StandinInventory> chests = new HashMap<>();

    @Override public String getName() { return "world"; }
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        int y = getMaxHeight() - 1;
        while (y > getMinHeight() && getBlockAt(x, y, z).getType() == Material.AIR) y--;
        return y;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandinBlock(x, y, z);
    }

    private class StandinBlock implements Block {
        final int x, y, z;

        StandinBlock(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

        List<Integer> key() { return List.of(x, y, z); }

        @Override public Location getLocation() { return new Location(StandinWorld.this, x, y, z); }
        @Override public void setType(Material type) { changed.put(key(), type); }
        @Override public Block getRelative(BlockFace f) { return getBlockAt(x + f.getModX(), y + f.getModY(), z + f.getModZ()); }

        @Override
        public Material getType() {
            Material m = changed.get(key());
            if (m != null) return m;
            return y == 63 ? Material.GRASS_BLOCK : y < 63 && y >= getMinHeight() ? Material.STONE : Material.AIR;
        }

        /** A chest gives a Container whose inventory lies at this block; other blocks a plain state. */
        @Override
        public BlockState getState() {
            Material type = getType();
            Location at = getLocation();
            if (type != Material.CHEST) return new BlockState() {
                @Override public Location getLocation() { return at; }
                @Override public Material getType() { return type; }
            };
            return new Container() {
                @Override public Location getLocation() { return at; }
                @Override public Material getType() { return type; }
                @Override public Inventory getInventory() {
                    // Contents are kept by position and outlive the chest. Breaking it and placing
                    // a new chest there brings the old items back, unlike a real world, where
                    // breaking a chest drops its items.
                    return chests.computeIfAbsent(key(), k -> new StandinInventory(this, 27, Component.text("Chest"), at));
                }
            };
        }
    }
}
