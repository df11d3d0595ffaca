// Stand-in for the Bukkit 1.8 API: org.bukkit.block.Sign, the state of a sign block with its four lines.
package org.bukkit.block;

public interface Sign extends BlockState {
    String[] getLines();
    String getLine(int index);
    void setLine(int index, String line);
}
