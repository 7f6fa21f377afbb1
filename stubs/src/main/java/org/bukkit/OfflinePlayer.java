/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();
}
