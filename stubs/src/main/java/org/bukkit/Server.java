// Stand-in for the Bukkit 1.8 API: org.bukkit.Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    ConsoleCommandSender getConsoleSender();
    Collection<? extends Player> getOnlinePlayers();
    /** An online player by name, case-insensitive; a unique prefix also matches. Null if none. */
    Player getPlayer(String name);
    /** An online player by their whole name, case-insensitive. Null if none. */
    Player getPlayerExact(String name);
    World getWorld(String name);
    List<World> getWorlds();
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    boolean dispatchCommand(CommandSender sender, String commandLine);
    PluginCommand getPluginCommand(String name);
    Inventory createInventory(InventoryHolder owner, int size, String title);
}
