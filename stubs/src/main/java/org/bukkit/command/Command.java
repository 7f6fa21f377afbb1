/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private List<String> aliases;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.aliases = aliases;
    }

    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = aliases; return this; }
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
