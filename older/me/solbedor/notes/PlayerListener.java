/*
 * Registers itself for events when constructed and reacts to logins and joins according to the
 * Active flag in Main.config. While the plugin is active, each login hands the player to
 * Connection, which checks them by UUID when Users.yml exists and by name otherwise. While it is
 * inactive, joining players holding notes.* are told how to activate it.
 */
package me.solbedor.notes;

import java.io.File;
import java.io.IOException;

import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.Connection;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class PlayerListener implements Listener {

	public PlayerListener(Main plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	@EventHandler
	public void onLogin(PlayerLoginEvent e) throws IOException {
		if (Main.config.getBoolean("Active")) {
			Player player = e.getPlayer();
			// This path is relative to the server's working directory, not built from
			// Main.pFolder.
			File uFile = new File("plugins/Notes/Users.yml");
			if (uFile.exists())
				Connection.FstCUUID(player);
			else {
				Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A74[!!!] \u00A7cUsers.yml not found. Please set up one or reload the plugin to create the default Users.yml \u00A74[!!!]");
				Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A7cPlayer's notes File check will be make without UUID!");
				Connection.FstCName(player);
			}
		}
	}

	@EventHandler
	public void onJoining(PlayerJoinEvent e) throws IOException {
		if (!Main.config.getBoolean("Active")) {
			Player player = e.getPlayer();
			// Only players with notes.* get the activation reminder; everyone else joins silently.
			if (!player.hasPermission("notes.*"))
				return;
			player.sendMessage("\u00A74Notes is actually disabled, you should activate the plugin in the Config.yml\n"
					+ "\u00A74Please note you should modify the Default.yml to create your own default notes.");
			if (player instanceof Player) {
				Tellraw.Message(player.getName(), "\u00A74Type \u00A75/Notes Activate \u00A74to activate the plugin, if you turned true \u00A74the activation in config.yml.",
						"/Notes Activate", "\u00A73Click to take command");
			} else {
				player.sendMessage("\u00A74Type \u00A75/Notes Activate \u00A74to activate the plugin, if you turned true the activation in config.yml.");
			}
		}
	}
}
