/* Stand-in for the Paper API (see README): only the members ResPlus and the stand-in server use. */
package org.bukkit.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs on the next server tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);
    /** First run after delay ticks (the next tick for 0), then every period ticks until cancelled. */
    void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period);
}
