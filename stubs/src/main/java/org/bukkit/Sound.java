/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK }
