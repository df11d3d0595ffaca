/*
 * Handles the sign paste command: a player's most recent copy, held in a static map keyed by
 * player name and filled through addCopy, is written to a resolved location with makeSign. A
 * player without a stored copy is refused before any location is worked out. The location is
 * resolved as for copying, from the targeted block, a P:name player, or coordinates with an
 * optional world. A trailing True asks to overwrite. An existing sign is replaced only when that
 * flag is set and the sender holds notes.sign.paste.overwrite.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.util.HashMap;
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

public class SignPaste {
	/**
	 * Maps a player name to that player's latest copy; a new copy under the same name replaces the
	 * old one, and this class never removes entries.
	 */
	private static HashMap<String,cSign> cS;
	static{
		cS = new HashMap<String,cSign>();
	}
	public static boolean command(CommandSender sender, Command cmd,String label, String[] args, File pFolder) {
		if(!sender.hasPermission("notes.sign.paste")){
			sender.sendMessage(Ref.lang.getString("No_permission").replace('&', '§'));
			return true;
		}
		if(!(sender instanceof Player)){
			sender.sendMessage("This command can only be used by Players.");
			return true;
		}
		Player p = (Player)sender;
		if(getcSign(p.getName()) == null){
			sender.sendMessage(Ref.lang.getString("Signpaste_no_copy").replace('&', '§'));
			return true;
		}
		Location loc = null;
		boolean overwrite = false;
		// A final True is the overwrite flag, not a position, so the length checks below allow one
		// more argument when it is present.
		if(args[args.length - 1].equalsIgnoreCase("True")) overwrite = true;
		if(args.length == 2 || (args.length == 3 && overwrite)){
			java.util.Set<Material> set = new HashSet<Material>();
			set.add(Material.AIR);
			Block b = p.getTargetBlock(set, 6);
			loc = b.getLocation().clone();
		}
		if(args.length >= 3 && !args[2].equalsIgnoreCase("True")){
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
				// Example: with four arguments ending in True, 4 is below 5, so the coordinates
				// are read in the sender's world; with five, args[3] names the world.
				if(args.length >= (overwrite ? 5 : 4)){
					loc = Conv.toPosition(args[3], args[2]);
				}else{
					loc = Conv.toPosition(p.getWorld().getName(), args[2]);
				}
				if(loc == null){
					sender.sendMessage(Ref.lang.getString("Invalid_position").replace('&', '§').replace(".@arg1", args[2] + " " + (args.length >= (overwrite ? 5 : 4) ? args[3] : p.getWorld().getName())));
					return true;
				}
			}
		}
		Sign S = SignData.getSign(loc);
		// An occupied position is pasted to only with the overwrite flag and permission; an empty
		// one is pasted to straight away.
		if(S != null){
			if(overwrite){
				if(sender.hasPermission("notes.sign.paste.overwrite")){
					getcSign(sender.getName()).makeSign(loc);
					// S is the sign looked up before makeSign ran, so the creator named in the
					// reply is that of the replaced sign.
					sender.sendMessage(Ref.lang.getString("Signpaste_overwrited").replace('&', '§').replace(".@arg5", S.getCreator()).replace(".@arg3", Conv.toPosition(loc)));
				}else{
					sender.sendMessage(Ref.lang.getString("Signpaste_cant_overwrite").replace('&', '§'));
				}
				return true;
			}else{
				sender.sendMessage(Ref.lang.getString("Signpaste_exist").replace('&', '§').replace(".@arg5", S.getCreator()));
				return true;
			}
		}else{
			getcSign(sender.getName()).makeSign(loc);
			sender.sendMessage(Ref.lang.getString("Signpaste_pasted").replace('&', '§').replace(".@arg3", Conv.toPosition(loc)));
			return true;
		}
	}
	
	public static void addCopy(Player p,cSign cs){
		cS.put(p.getName(), cs);
	}
	
	public static cSign getcSign(String name){
		return cS.get(name);
	}

}
