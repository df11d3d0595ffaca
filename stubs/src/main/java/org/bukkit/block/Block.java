// Stand-in for the Bukkit 1.8 API: org.bukkit.block.Block, one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();
    byte getData();
    /** A snapshot of the block; a org.bukkit.block.Sign when the block is a sign. */
    BlockState getState();
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    Block getRelative(BlockFace face);
}
