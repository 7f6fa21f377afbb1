/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit;

public enum Material {
    AIR, STONE, GRASS_BLOCK, WOODEN_SHOVEL, GOLDEN_SHOVEL, IRON_PICKAXE, IRON_SWORD, FLINT_AND_STEEL, TNT,
    OAK_DOOR(true), OAK_FENCE_GATE(true), LEVER(true), OAK_BUTTON(true), CHEST(true),
    ZOMBIE_HEAD, CREEPER_HEAD, PLAYER_HEAD, ENDER_EYE, ENDER_PEARL, COMPASS, ARROW, BARRIER, EMERALD, EMERALD_BLOCK,
    GRAY_STAINED_GLASS_PANE, LIME_CONCRETE, RED_CONCRETE;

    private final boolean interactable;

    Material() { this(false); }
    Material(boolean interactable) { this.interactable = interactable; }

    /** True for blocks a click uses: doors, gates, levers, buttons, chests. */
    public boolean isInteractable() { return interactable; }
}
