/* Stand-in for an inventory (see README): a player's 36 slots (main hand: slot 0), a menu, or a chest's contents. */
package standin;

import java.util.HashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinInventory implements PlayerInventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    public final Component title;
    private final Location location;

    StandinInventory(InventoryHolder holder, int size, Component title, Location location) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
        this.location = location;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public Location getLocation() { return location; }

    @Override
    public ItemStack getItemInMainHand() {
        return items[0] != null ? items[0] : new ItemStack(Material.AIR);
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int free = java.util.Arrays.asList(items).indexOf(null);
            if (free < 0) left.put(i, add[i]); else items[free] = add[i];
        }
        return left;
    }

    /** The plain-text name of the item in a slot, or null for an empty slot. */
    public String name(int slot) {
        ItemStack it = items[slot];
        if (it == null) return null;
        Component n = it.getItemMeta().displayName();
        return n == null ? it.getType().name() : PlainTextComponentSerializer.plainText().serialize(n);
    }

    /** The title, then each slot whose item has a name that is not blank. */
    String describe() {
        StringBuilder sb = new StringBuilder(PlainTextComponentSerializer.plainText().serialize(title));
        for (int i = 0; i < items.length; i++) {
            String n = name(i);
            if (n != null && !n.isBlank()) sb.append(" | ").append(i).append(": ").append(n);
        }
        return sb.toString();
    }
}
