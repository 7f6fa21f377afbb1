/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {
    String getName();
}
