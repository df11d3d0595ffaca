/*
 * Converts comma-separated text to lists, and block coordinates between "x,y,z" strings, the
 * server's Position, Bukkit Location and Block. Parsing goes through toPosition(String), which
 * logs bad input to the console and returns null; the Location and Block variants build on it. The
 * "x,y,z" writers truncate to whole numbers so their output parses back.
 */
package me.solbedor.notes.tools;

import java.util.ArrayList;
import java.util.Set;

import me.solbedor.notes.Ref;

import net.minecraft.server.v1_8_R3.Position;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public class Conv {

    /**
     * String to ArrayList<String>.
     * Each item will be split with ','
     */
    public static ArrayList<String> toArray(String str) {
        ArrayList<String> array = new ArrayList<String>();
        // Scans backwards from the end, prepending the text after each comma: "a,b,c" yields "c",
        // then "b", then "a" once no comma is left, ending as [a, b, c]. An empty string gives one
        // empty item.
        int i = str.length();
        do {
            i = str.lastIndexOf(',', i);
            if (i == -1) {
                i = 0;
                array.add(0, str.substring(i));
            } else
                array.add(0, str.substring(i+1));
            str = str.substring(0, i);
        } while (i > 0);
        return array;
    }

    public static <E> ArrayList<E> toArray(Set<E> set) {
        ArrayList<E> array = new ArrayList<E>();
        for (E object : set)
            array.add(object);
        return array;
    }

    /**
     * Parses "x,y,z" into a Position; returns null if a coordinate is not a number.
     */
    public static Position toPosition(String str) {
        int xpos = 0;
        int ypos = 0;
        int zpos = 0;
        int i = 0;
        int ii = 0;
        // Coordinates are read from the right. For "1,2,3", z is "3", y lies between the last two
        // commas, and x takes everything before, so "0,1,2,3" fails on x and returns null.
        i= str.lastIndexOf(',', str.length());
        try {
            zpos = Integer.parseInt(str.substring(i+1));
        } catch (NumberFormatException e) {
            Ref.console.sendMessage("§7[§3Notes§7] Wrong String in Position conversion: " + str);
            return null;
        }
        ii = i;
        // Searches before the comma just used. When a comma is missing the index stays -1, and a
        // later substring ending at -1 throws, so "5" or "2,3" returns null.
        i= str.lastIndexOf(',', i-1);
        try {
            ypos = Integer.parseInt(str.substring(i+1, ii));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            Ref.console.sendMessage("§7[§3Notes§7] Wrong String in Position conversion: " + str);
            return null;
        }
        ii = i;
        i= str.lastIndexOf(',', i-1);
        try {
            xpos = Integer.parseInt(str.substring(i+1, ii));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            Ref.console.sendMessage("§7[§3Notes§7] Wrong String in Position conversion: " + str);
            return null;
        }
        return new Position(xpos,ypos,zpos);
    }

    public static String toPosition(Position position) {
        return (int) position.getX() + "," + (int) position.getY() + "," + (int) position.getZ();
    }

    /**
     * The Location of block "x,y,z" in that world; null where the world isn't loaded or the
     * position doesn't parse.
     */
    public static Location toPosition(String world, String position) {
        World w = Ref.server.getWorld(world);
        Position pos = w == null ? null : toPosition(position);
        return pos == null ? null : new Location(w, pos.getX(), pos.getY(), pos.getZ());
    }

    public static String toPosition(Location location) {
        return location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }

    public static Position toPosition(Block b) {
        return toPosition("" + b.getX() + "," + b.getY() + "," + b.getZ());
    }

    /**
     * Separates with a comma and a space, which toPosition(String) cannot parse back because
     * Integer.parseInt rejects the leading space.
     */
    public static String toStrPosition(Position position) {
        return (int) position.getX() + ", " + (int) position.getY() + ", " + (int) position.getZ();
    }
}
