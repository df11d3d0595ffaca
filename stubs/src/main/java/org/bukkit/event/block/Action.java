// Stand-in for the Bukkit 1.8 API: org.bukkit.event.block.Action, the one action the stand-in server fires.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
