// Stand-in for the Bukkit 1.8 API: org.bukkit.Bukkit, static access to the one server of the JVM.
package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /**
     * Unlike Bukkit, which also logs the server's name and version on the first call, this stub
     * only stores the server.
     */
    public static void setServer(Server s) {
        if (server != null) throw new UnsupportedOperationException("The server is already set");
        server = s;
    }

    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static PluginCommand getPluginCommand(String name) { return server.getPluginCommand(name); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }
}
