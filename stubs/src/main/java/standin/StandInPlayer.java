// Stand-in for the Bukkit 1.8 server: a player (CraftPlayer's part), with op status and granted permission nodes.
package standin;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class StandInPlayer implements Player {
    private final StandInServer server;
    String name;
    UUID uuid;
    boolean op;
    boolean playedBefore;
    final Set<String> permissions = new LinkedHashSet<>();
    Location location;
    /** The block set by the console's look line; null means the block at the player's location. */
    Block target;

    StandInPlayer(StandInServer server, String name, UUID uuid, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location;
    }

    @Override public void sendMessage(String message) { server.print(name, message); }
    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }

    /** Op has every permission; otherwise only the nodes granted exactly (no wildcards). */
    @Override
    public boolean hasPermission(String node) {
        return op || permissions.contains(node.toLowerCase(Locale.ROOT));
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> out = new LinkedHashSet<>();
        for (String p : permissions) out.add(new PermissionAttachmentInfo(p, true));
        return out;
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }

    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        return target != null ? target : location.getBlock();
    }

    @Override
    public void openInventory(Inventory inventory) {
        sendMessage("opened inventory \"" + inventory.getTitle() + "\" with " + inventory.getSize() + " slots");
    }

    /** The same text as the real server's player object. */
    @Override
    public String toString() { return "CraftPlayer{name=" + name + "}"; }
}
