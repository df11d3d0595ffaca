// Stand-in for the Bukkit 1.8 API: org.bukkit.event.player.PlayerLoginEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Unlike Bukkit, no disallow here.
 */
public class PlayerLoginEvent {
    private final Player player;

    public PlayerLoginEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
