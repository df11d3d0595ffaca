/*
 * Shared constants: a colored chat prefix, plus the server and its console sender, captured once
 * when the class loads.
 */
package me.solbedor.notes;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public class References {
    public static final String Mark = "§7[§3Notes§7] ";
    /**
     * Resolved at class initialization, so Bukkit's server must already exist when this class is
     * first touched.
     */
    public static final ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
    public static final Server server = Bukkit.getServer();
}
