// Stand-in for the Bukkit 1.8 API: org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Server;

public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    File getDataFolder();
    /** A file bundled in the plugin jar, or null. */
    InputStream getResource(String filename);
    Server getServer();
    boolean isEnabled();
    void onEnable();
    void onDisable();
}
