/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private Meta meta = new Meta();

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    /** A copy, as in the real API: changes count once given back to setItemMeta. */
    public ItemMeta getItemMeta() { return meta.copy(); }
    public boolean setItemMeta(ItemMeta itemMeta) { meta = ((Meta) itemMeta).copy(); return true; }

    /** The stand-in's one meta class; every item may act as a skull. */
    private static class Meta implements SkullMeta {
        Component name;
        List<Component> lore;
        final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
        Boolean glint;
        OfflinePlayer owner;

        Meta copy() {
            Meta m = new Meta();
            m.name = name; m.lore = lore; m.flags.addAll(flags); m.glint = glint; m.owner = owner;
            return m;
        }

        @Override public Component displayName() { return name; }
        @Override public void displayName(Component displayName) { name = displayName; }
        @Override public void lore(List<? extends Component> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
        @Override public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }
        @Override public boolean getEnchantmentGlintOverride() { return Boolean.TRUE.equals(glint); }
        @Override public void setEnchantmentGlintOverride(Boolean override) { glint = override; }
        @Override public boolean setOwningPlayer(OfflinePlayer player) { owner = player; return true; }
    }
}
