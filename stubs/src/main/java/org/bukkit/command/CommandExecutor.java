/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
