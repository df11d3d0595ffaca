/*
 * Answers /Notes Sign Info <target> [world] by describing the stored sign at one block position in
 * one world. It first picks the world: the sender's own for players, otherwise args[3]. It then
 * turns the target into a block position taken from a player's location, from the block the sender
 * looks at, or from x,y,z text. Finally it looks that position up in SignData's per-world
 * WorldSign, and the found sign's name, note, position, world, creator and format fill the
 * Signinfo_info message.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.util.HashSet;

import me.solbedor.notes.Ref;
import me.solbedor.notes.signs.SignData;
import me.solbedor.notes.signs.WorldSign;
import me.solbedor.notes.tools.Conv;

import net.minecraft.server.v1_8_R3.Position;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SignInfo {

	public SignInfo() {
	}

	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder) {

		if (!sender.hasPermission("notes.sign.info")) {
			sender.sendMessage(Ref.lang.getString("No_permission").replace('&', '§'));
			return true;
		}
		//player position OR Playername OR look
		//[world]	

		if (args.length >= 3) {

			/*
			 * Looking if the command sender dont specify a world or if he can use default one
			 */

			World w = null;

			// Without args[3] the console has no world of its own, so it must name one; a world
			// given in args[3] always overrides the player's current world.
			if (!(sender instanceof Player) && args.length <4) {
				sender.sendMessage("You must specify a world.");
				return true;
			}

			if (sender instanceof Player  && args.length <4) {
				Player P = (Player) sender;
				w = P.getWorld();
			}
			
			if (args.length >=4) {
				w = Ref.server.getWorld(args[3]);
			}
			
			/*
			 * Creating a position (X,Y,Z) to find Sign details
			 */

			Position pos = null;

			// The P: form needs notes.sign.info.playerpos; without that permission the text falls
			// through to the branches below.
			if ((args[2].startsWith("P:") || args[2].startsWith("p:")) && sender.hasPermission("notes.sign.info.playerpos")) {
				String pName = args[2].substring(2);
				Player Plr = Ref.server.getPlayer(pName);
				// P:me or the sender's own name uses the sender directly, even if the name lookup
				// found nothing; any other name must match an online player.
				if ((pName.equalsIgnoreCase(sender.getName()) || pName.equalsIgnoreCase("me")) && sender instanceof Player) {
					Plr = (Player) sender;
				} else {
					Plr = Ref.server.getPlayer(pName);
					if (Plr == null) {
						sender.sendMessage(Ref.lang.getString("Signinfo_no_player").replace('&', '§').replace(".@arg1", pName));
						return true;
					}
				}
				// Block coordinates are taken, so a player standing at 10.7, 64.0, -3.2 gives 10,
				// 64, -4.
				pos = new Position(Plr.getLocation().getBlockX(), Plr.getLocation().getBlockY(), Plr.getLocation().getBlockZ());
			} else if (args[2].equalsIgnoreCase("me") && sender instanceof Player) {
				Player Plr = (Player) sender;
				pos = new Position(Plr.getLocation().getBlockX(), Plr.getLocation().getBlockY(), Plr.getLocation().getBlockZ());
			} else if ((args[2].equalsIgnoreCase("watch") || args[2].equalsIgnoreCase("view") || args[2].equalsIgnoreCase("look")) && sender instanceof Player) {
				Player Plr = (Player) sender;
				java.util.Set<Material> set = new HashSet<>();
				set.add(Material.AIR);
				// Air is the only material treated as see-through and the search stops at 6
				// blocks, so the first non-air block within that range is used.
				Block b = Plr.getTargetBlock(set, 6);
				pos = new Position(b.getX(), b.getY(), b.getZ());
			} else {
				// Coordinate text must contain a comma before Conv.toPosition is tried; a null
				// result means the text could not be parsed.
				if (!args[2].contains(",")) {
					sender.sendMessage(Ref.lang.getString("Invalid_position").replace('&', '§').replace(".@arg1", args[2]));
					return true;
				}
				pos = Conv.toPosition(args[2]);
				if (pos == null) {
					sender.sendMessage(Ref.lang.getString("Invalid_position").replace('&', '§').replace(".@arg1", args[2]));
					return true;
				}
			}

			WorldSign WS = SignData.getWorldSign(w);

			// A null WorldSign means SignData holds no sign table for that world.
			if (WS == null) {
				sender.sendMessage(Ref.lang.getString("Signinfo_no_world").replace('&', '§'));
				return true;
			}

			me.solbedor.notes.signs.Sign S = WS.getSign(pos);

			if (S == null) {
				sender.sendMessage(Ref.lang.getString("Signinfo_no_sign").replace('&', '§').replace(".@arg3", Conv.toStrPosition(pos)).replace(".@arg4", w.getName()));
				return true;
			}

			sender.sendMessage(Ref.lang.getString("Signinfo_info").replace('&', '§').replace(".@arg1", S.getName()).replace(".@arg2", S.getNote()).replace(".@arg3", Conv.toStrPosition(S.getPos())).replace(".@arg4", WS.getWorldName()).replace(".@arg5", S.getCreator()).replace(".@arg6", S.getMFormat()));
			return true;
		} else {
			sender.sendMessage("§c/Notes Sign info <Position/look/P:player> [World]");
			return true;
		}
	}
}
