// Stand-in for the Bukkit 1.8 API: org.bukkit.command.CommandSender (with the permission checks of Permissible).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String name);
    boolean isOp();
}
