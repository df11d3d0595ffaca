// Stand-in for the Bukkit 1.8 API: org.bukkit.block.BlockState, a snapshot of a block.
package org.bukkit.block;

public interface BlockState {
    /** Writes the snapshot back to the block; true when it was written. */
    boolean update();
}
