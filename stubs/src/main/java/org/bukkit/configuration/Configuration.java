/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.configuration;

public interface Configuration {
    /** The value at a dotted path, or that of the defaults, or null. */
    Object get(String path);
}
