// Stand-in for the Bukkit 1.8 API: org.bukkit.event.player.PlayerJoinEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Unlike Bukkit, there is no join message.
 */
public class PlayerJoinEvent {
    private final Player player;

    public PlayerJoinEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
