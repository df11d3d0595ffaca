/*
 * Handles the sign copy command for a player: after permission and sender checks it works out a
 * target location, looks up the sign stored there through SignData and wraps it in a new cSign
 * together with the player and the trailing flag. The location comes from one of three sources.
 * With no position argument it is the block the player looks at. With a P:name argument it is
 * another online player's block. Otherwise it is parsed coordinates with an optional world. When
 * no sign is found, the reply tells a world with no sign data apart from an empty position.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.util.HashSet;

import me.solbedor.notes.Ref;
import me.solbedor.notes.signs.Sign;
import me.solbedor.notes.signs.SignData;
import me.solbedor.notes.signs.cSign;
import me.solbedor.notes.tools.Conv;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SignCopy {
	public static boolean command(CommandSender sender, Command cmd,String label, String[] args, File pFolder) {
		if(!sender.hasPermission("notes.sign.copy")){
			sender.sendMessage(Ref.lang.getString("No_permission").replace('&', '§'));
			return true;
		}
		if(!(sender instanceof Player)){
			sender.sendMessage("This command can only be used by Players.");
			return true;
		}
		Player p = (Player)sender;
		Location loc = null;
		boolean txt = false;
		// A final argument of True, in any case, is a flag rather than a position, so every later
		// length check counts one extra argument when it is set.
		if(args[args.length - 1].equalsIgnoreCase("True")) txt = true;
		// With no position argument, the block in the player's line of sight up to 6 blocks away
		// is used, looking through air only.
		if(args.length == 2 || (args.length == 3 && txt)){
			java.util.Set<Material> set = new HashSet<Material>();
			set.add(Material.AIR);
			Block b = p.getTargetBlock(set, 6);
			loc = b.getLocation().clone();
		}
		if(args.length >= 3 && !args[2].equalsIgnoreCase("True")){
			// Without the notes.sign.playerpos permission a P: argument is not read as a player
			// name; it falls through to coordinate parsing and is rejected unless it contains a
			// comma.
			if((args[2].startsWith("P:") || args[2].startsWith("p:")) && p.hasPermission("notes.sign.playerpos")){
				Player cp = Ref.server.getPlayer(args[2].substring(2));
				loc = cp == null ? null : cp.getLocation().getBlock().getLocation();
				if(loc == null){
					sender.sendMessage(Ref.lang.getString("Sign_no_player").replace('&', '§').replace(".@arg1", args[2].substring(2)));
					return true;
				}
			}else{	
				if(!args[2].contains(",")){
					sender.sendMessage(Ref.lang.getString("Invalid_position").replace('&', '§').replace(".@arg1", args[2]));
					return true;
				}
				// A fourth argument before the trailing flag names the world; otherwise the
				// player's own world is used.
				if(args.length >= (txt ? 5 : 4)){
					loc = Conv.toPosition(args[3], args[2]);
				}else{
					loc = Conv.toPosition(p.getWorld().getName(), args[2]);
				}
				if(loc == null){
					sender.sendMessage(Ref.lang.getString("Invalid_position").replace('&', '§').replace(".@arg1", args[2] + " " + (args.length >= (txt ? 5 : 4) ? args[3] : p.getWorld().getName())));
					return true;
				}
			}
		}
		Sign S = SignData.getSign(loc);
		if(S == null){
			// A missing world entry and a missing sign at a known world give different messages,
			// so the sender can tell which part of the location was wrong.
			if(SignData.getWorldSign(loc) == null){
				sender.sendMessage(Ref.lang.getString("Sign_no_world").replace('&', '§').replace(".@arg4", loc.getWorld().getName()));
			}else{
				sender.sendMessage(Ref.lang.getString("Sign_no_sign").replace('&', '§').replace(".@arg3", Conv.toPosition(loc)).replace(".@arg4", loc.getWorld().getName()));
			}
			return true;
		}
		// The copy object is built here and not kept by this method; SignPaste reads copies from
		// its own map, which is filled through addCopy.
		new cSign(S,p,txt);
		sender.sendMessage(Ref.lang.getString("Signcopy_copied").replace('&', '§'));
		return true;
	}
}
