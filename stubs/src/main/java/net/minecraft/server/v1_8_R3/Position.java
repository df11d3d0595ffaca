// Stand-in for the Minecraft 1.8 server class net.minecraft.server.v1_8_R3.Position: a point x, y, z.
package net.minecraft.server.v1_8_R3;

public class Position {
    private final double x, y, z;

    public Position(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
