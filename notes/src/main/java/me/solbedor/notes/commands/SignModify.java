/*
 * Rewrites one line of the sign a player is looking at, for /Notes Sign Modify <line> <text>. Only
 * player senders with notes.sign.modify may use it. The line number is checked and the text is
 * joined and optionally coloured. The targeted block must then be a sign that SignData knows,
 * created by the sender unless they hold notes.sign.modify.all.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.util.HashSet;

import me.solbedor.notes.Ref;
import me.solbedor.notes.signs.SignData;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SignModify {

	public SignModify() {

	}

	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder) {
		if (!sender.hasPermission("notes.sign.modify")) {
			sender.sendMessage(Ref.lang.getString("No_permission").replace('&', '§'));
			return true;
		}
		if (!(sender instanceof Player)) {
			sender.sendMessage("This command can only be used by Players.");
			return true;
		}
		if (args.length <= 2) {
			sender.sendMessage("§c/Notes Sign Modify <line> <Text>");
			return true;
		}
		int i = 0;
		try {
			i = Integer.parseInt(args[2]) -1;
			// A sign has lines 1 to 4; any other number is refused as invalid.
			if (i < 0 || i > 3) throw new NumberFormatException();
		} catch (NumberFormatException e) {
			sender.sendMessage(Ref.lang.getString("Invalid_number").replace("&", "§").replace(".@arg1", args[2]));
			return true;
		} catch (NullPointerException e) {
			sender.sendMessage(Ref.lang.getString("Invalid_number").replace("&", "§").replace(".@arg1", args[2]));
			return true;
		}
		// Each word gets a space before it, so the stored line begins with a space; with no text
		// words, the line is set empty.
		String Text = "";
		if (args.length >= 4) {
			for (int j = 3; j < args.length; j++) {
				Text = Text + " " + args[j];
			}
		}
		if (sender.hasPermission("notes.sign.color")) {
			Text = Text.replace('&', '§');
		}

		Player P = (Player) sender;

		java.util.Set<Material> set = new HashSet<>();
		set.add(Material.AIR);
		Block b = P.getTargetBlock(set, 6);

		if (b.getType() != Material.SIGN && b.getType() != Material.SIGN_POST && b.getType() != Material.WALL_SIGN) {
			P.sendMessage(Ref.lang.getString("No_sign_here").replace('&', '§'));
			return true;
		}

		// Only signs registered in SignData can be changed; any other sign gets the
		// Sign_cant_modify reply.
		me.solbedor.notes.signs.Sign S = SignData.getSign(b.getLocation());

		if (S != null) {
			if (!(S.getCreator().equals(P.getName())) && !P.hasPermission("notes.sign.modify.all")) {
				P.sendMessage(Ref.lang.getString("Sign_cant_modify_another").replace('&', '§'));
				return true;
			}

			org.bukkit.block.Sign s = (org.bukkit.block.Sign) b.getState();

			s.setLine(i, Text);

			// setLine changes only the BlockState snapshot; update() writes it back to the block
			// in the world.
			s.update();

			P.sendMessage(Ref.lang.getString("Sign_changed").replace('&', '§'));
			return true;
		}

		P.sendMessage(Ref.lang.getString("Sign_cant_modify").replace('&', '§'));
		return true;
	}
}
