// Stand-in for the Bukkit 1.8 API: org.bukkit.command.PluginCommand, a command that a plugin declares in plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    /**
     * Null until set here, while Bukkit falls back to the owning plugin as executor.
     */
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
