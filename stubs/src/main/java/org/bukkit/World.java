// Stand-in for the Bukkit 1.8 API: org.bukkit.World.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();
    Block getBlockAt(int x, int y, int z);
}
