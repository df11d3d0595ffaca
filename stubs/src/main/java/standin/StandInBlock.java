// Stand-in for the Bukkit 1.8 server: a block of a stand-in world (CraftBlock's part), and the sign state it gives.
package standin;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;

public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    static boolean isSign(Material m) {
        return m == Material.SIGN || m == Material.SIGN_POST || m == Material.WALL_SIGN;
    }

    @Override public Material getType() { return world.stored(x, y, z).type; }
    @Override public byte getData() { return world.stored(x, y, z).data; }
    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }

    @Override
    public Block getRelative(BlockFace face) {
        return new StandInBlock(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public BlockState getState() {
        if (isSign(getType())) return new SignState(world.stored(x, y, z).lines.clone());
        // Any other block gives a state whose update() writes nothing and returns true, unlike
        // Bukkit, whose snapshot writes its type and data back.
        return () -> true;
    }

    /** A snapshot of the sign's lines; update() writes them back while the block is still a sign. */
    private class SignState implements Sign {
        private final String[] lines;

        SignState(String[] lines) {
            this.lines = lines;
        }

        @Override public String[] getLines() { return lines; }
        @Override public String getLine(int index) { return lines[index]; }
        @Override public void setLine(int index, String line) { lines[index] = line; }

        @Override
        public boolean update() {
            // Any sign material passes here, unlike Bukkit's update(), which returns false unless
            // the block still has the type it had when the snapshot was taken.
            if (!isSign(getType())) return false;
            world.stored(x, y, z).lines = lines.clone();
            return true;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StandInBlock)) return false;
        StandInBlock b = (StandInBlock) o;
        return world == b.world && x == b.x && y == b.y && z == b.z;
    }

    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }

    @Override
    public String toString() { return "Block{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + "}"; }
}
