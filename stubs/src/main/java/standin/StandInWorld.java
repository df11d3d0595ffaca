// Stand-in for the Bukkit 1.8 server: a world whose blocks keep type, data and sign lines (unset blocks are AIR).
package standin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class StandInWorld implements World {
    /** What is stored for one block. */
    static class Stored {
        Material type = Material.AIR;
        byte data;
        String[] lines = {"", "", "", ""};
    }

    private final String name;
    private final Map<String, Stored> blocks = new HashMap<>();

    StandInWorld(String name) {
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }

    Stored stored(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Stored());
    }

    /** Sets type and data; the sign lines start empty. */
    void set(int x, int y, int z, Material type, byte data) {
        Stored s = stored(x, y, z);
        s.type = type;
        s.data = data;
        s.lines = new String[] {"", "", "", ""};
    }

    @Override public String toString() { return "World{name=" + name + "}"; }
}
