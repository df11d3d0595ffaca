// Stand-in for the Bukkit 1.8 API: org.bukkit.scheduler.BukkitScheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task on the next server tick. */
    void runTask(Plugin plugin, Runnable task);
    /** Drops the tasks of this plugin that have not run yet. */
    void cancelTasks(Plugin plugin);
}
