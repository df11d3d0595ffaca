// Stand-in for the Bukkit 1.8 server: a world whose blocks keep type, data and sign lines (unset blocks are AIR).
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    /** The world's blocks are kept between runs in <name>/blocks.txt, a line a block that isn't air. */
    private Path file() {
        return Path.of(name, "blocks.txt");
    }

    void load() throws IOException {
        if (!Files.exists(file())) return;
        for (String line : Files.readAllLines(file(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            Stored s = new Stored();
            blocks.put(f[0], s);
            s.type = Material.valueOf(f[1]);
            s.data = Byte.parseByte(f[2]);
            s.lines = new String[] {f[3], f[4], f[5], f[6]};
        }
    }

    void save() throws IOException {
        List<String> lines = new ArrayList<>();
        blocks.forEach((key, s) -> {
            if (s.type != Material.AIR) lines.add(key + "\t" + s.type + "\t" + s.data + "\t" + String.join("\t", s.lines));
        });
        Files.createDirectories(file().getParent());
        Files.write(file(), lines, StandardCharsets.UTF_8);
    }

    @Override public String toString() { return "World{name=" + name + "}"; }
}
