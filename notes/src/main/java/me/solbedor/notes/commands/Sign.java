/*
 * Routes /Notes Sign subcommands on args[1], compared without regard to case. Modify, Info (or
 * Infos), Copy and Paste are handed to their own classes with the arguments unchanged, while
 * Amount and Check are handled here behind their own permissions. Anything else, or a missing
 * args[1], gets the usage line, and every path returns true.
 */
package me.solbedor.notes.commands;

import java.io.File;

import me.solbedor.notes.Ref;
import me.solbedor.notes.signs.SignCheck;
import me.solbedor.notes.signs.pSign;
import me.solbedor.notes.tools.PermissionsLevel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Sign {

	public Sign() {
	}

	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder) {
		if (args.length < 2) {
			sender.sendMessage("§c/Notes Sign <Modify/Info/Amount/Check/Copy/Paste> <...>");
			return true;
		}
		if (args[1].equalsIgnoreCase("Modify")) {
			SignModify.command(sender, cmd, label, args, pFolder);
			return true;
		}
		if (args[1].equalsIgnoreCase("Info") || args[1].equalsIgnoreCase("Infos")) {
			SignInfo.command(sender, cmd, label, args, pFolder);
			return true;
		}
		if (args[1].equalsIgnoreCase("Copy")) {
			SignCopy.command(sender, cmd, label, args, pFolder);
			return true;
		}
		if (args[1].equalsIgnoreCase("Paste")) {
			SignPaste.command(sender, cmd, label, args, pFolder);
			return true;
		}
		if (args[1].equalsIgnoreCase("Amount")) {//sign.amount
			if (!sender.hasPermission("notes.sign.amount")) {
				sender.sendMessage(Ref.lang.getString("No_permission").replace('&', '§'));
				return true;
			}
			// Amount defaults to the sender's own name for players, but the console must name a
			// player. The reply fills .@arg5 with pSign.getSignCount and .@arg6 with
			// PermissionsLevel.signAmount for that name.
			String pName = "";
			if (args.length >= 3) {
				pName = args[2];
			} else if (sender instanceof Player) {
				pName = sender.getName();
			} else {
				sender.sendMessage("§c/Notes Sign Amount <Player>");
				return true;
			}
			sender.sendMessage(Ref.lang.getString("SignAmount").replace('&', '§').replace(".@arg1", pName).replace(".@arg5", pSign.getSignCount(pName) + "").replace(".@arg6", PermissionsLevel.signAmount(pName) + ""));
			return true;
		}
		if (args[1].equalsIgnoreCase("Check")) {
			if (!sender.hasPermission("notes.sign.check")) {
				sender.sendMessage(Ref.lang.getString("No_permission").replace('&', '§'));
				return true;
			}
			// The start message is sent before begin() is called, so it reaches the sender ahead
			// of anything begin() sends.
			SignCheck t = new SignCheck(sender);
			sender.sendMessage(Ref.lang.getString("Sign_start").replace('&', '§'));
			t.begin();
			return true;
		}

		sender.sendMessage("§c/Notes Sign <Modify/Info/Amount/Check/Copy/Paste> <...>");
		return true;
	}
}
