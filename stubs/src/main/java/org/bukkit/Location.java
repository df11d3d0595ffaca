// Stand-in for the Bukkit 1.8 API: org.bukkit.Location, a point in a world.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

/**
 * No yaw or pitch is kept, so equals, hashCode and toString leave out the two angles that Bukkit's
 * Location compares and prints.
 */
public class Location implements Cloneable {
    private World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location)) return false;
        Location l = (Location) o;
        return world == l.world && x == l.x && y == l.y && z == l.z;
    }

    @Override
    public int hashCode() { return Objects.hash(world == null ? null : world.getName(), x, y, z); }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + "}";
    }
}
