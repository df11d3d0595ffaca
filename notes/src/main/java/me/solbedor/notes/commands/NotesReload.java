/*
 * Handles the reload subcommand. With notes.reload or notes.* it reloads Config.yml, then args[1]
 * "lang" reloads the language file named in the config, and "update" merges the named language
 * file with the bundled defaults; any other argument stops after the config reload.
 */
package me.solbedor.notes.commands;

import java.io.File;

import me.solbedor.notes.Ref;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class NotesReload {

	public static boolean command(final CommandSender sender, final Command cmd, final String label, final String[] args, final File pFolder) {
		if (sender.hasPermission("notes.reload")
				|| sender.hasPermission("notes.*")) {
			Ref.config();
			sender.sendMessage(Ref.lang
					.getString("Reload_reloaded").replace('&', '§'));
			Ref.console.sendMessage("§7[§3Notes§7] Config.yml of Notes plugin has been reloaded.");
			if (args.length >= 2) {
				if (args [1].equalsIgnoreCase("lang")) {
					// Ref.lang() is evaluated first, so the branch uses the new file on success
					// and keeps the previous one on failure.
					sender.sendMessage(Ref.lang()
						? Ref.lang
							.getString("Lang_loaded").replace('&', '§')
							.replace(".@arg2", Ref.lang.getString("language"))
							.replace(".@arg1", Ref.config.getString("lang"))
						: Ref.lang
							.getString("Lang_failed").replace('&', '§')
							.replace(".@arg1", Ref.config.getString("lang")));
					return true;
				} else if (args [1].equalsIgnoreCase("update")) {
					if (args.length >= 3) {
						// On success Ref.lang is already the updated file when the message is
						// fetched.
						sender.sendMessage(Ref.updlang(args [2])
							? Ref.lang.getString("Reload_updlang")
								.replace('&', '§')
							: Ref.lang.getString("Reload_updlang_failed")
								.replace('&', '§'));
						return true;
					} else {
						sender.sendMessage("§c/Notes Reload update <lang initials>");
						return true;
					}
				}
			}
		} else {
			sender.sendMessage(Ref.lang.getString("No_permission").replace(
					'&',
					'§'));
		}
		
		return true;
	}
}
