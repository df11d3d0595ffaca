// Stand-in for the Bukkit 1.8 API: org.bukkit.Material, only the block types this code uses.
package org.bukkit;

public enum Material {
    AIR, STONE, SIGN, SIGN_POST, WALL_SIGN
}
