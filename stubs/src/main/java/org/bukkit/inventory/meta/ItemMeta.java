/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;

public interface ItemMeta {
    Component displayName();
    void displayName(Component displayName);
    void lore(List<? extends Component> lore);
    void addItemFlags(ItemFlag... flags);
    boolean getEnchantmentGlintOverride();
    void setEnchantmentGlintOverride(Boolean override);
}
