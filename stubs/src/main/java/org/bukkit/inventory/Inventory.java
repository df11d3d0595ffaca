// Stand-in for the Bukkit 1.8 API: org.bukkit.inventory.Inventory.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();
    String getTitle();
}
