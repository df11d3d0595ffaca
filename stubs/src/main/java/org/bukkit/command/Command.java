// Stand-in for the Bukkit 1.8 API: org.bukkit.command.Command.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String usage = "";
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public void setUsage(String usage) { this.usage = usage == null ? "" : usage; }
    public List<String> getAliases() { return aliases; }
    /**
     * Stores a copy here, while Bukkit keeps the given list itself.
     */
    public void setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); }
}
