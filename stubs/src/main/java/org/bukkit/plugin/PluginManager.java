// Stand-in for the Bukkit 1.8 API: org.bukkit.plugin.PluginManager.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers the listener's @EventHandler methods (one event parameter each). */
    void registerEvents(Listener listener, Plugin plugin);
    /** Calls onDisable, drops the plugin's tasks and listeners. */
    void disablePlugin(Plugin plugin);
    Plugin getPlugin(String name);
}
