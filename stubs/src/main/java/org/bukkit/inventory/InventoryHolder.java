// Stand-in for the Bukkit 1.8 API: org.bukkit.inventory.InventoryHolder (no member is called here).
package org.bukkit.inventory;

public interface InventoryHolder {
}
