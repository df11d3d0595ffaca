// Stand-in for the Bukkit 1.8 API: org.bukkit.entity.Player.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.PermissionAttachmentInfo;

public interface Player extends CommandSender, InventoryHolder {
    UUID getUniqueId();
    boolean hasPlayedBefore();
    World getWorld();
    Location getLocation();
    /** The block the player looks at, seeing through the given materials, within maxDistance. */
    Block getTargetBlock(Set<Material> transparent, int maxDistance);
    void openInventory(Inventory inventory);
    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
