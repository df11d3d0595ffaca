/*
 * Handles note signs for players. Click shows the note a sign points to, Create checks
 * permissions, the sign limit and the note before registering a new sign, and both Remove methods
 * unregister a sign from the world map, the per-player index and SignData.yml. Notes live in
 * per-user YAML files under the plugin's Users folder, and each such file is checked by
 * isInUsersFolder before it is read.
 */
package me.solbedor.notes.signs;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.solbedor.notes.Main;
import me.solbedor.notes.Ref;
import me.solbedor.notes.tools.Conv;
import me.solbedor.notes.tools.PermissionsLevel;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class SignClick {
	
	static public void Click(Player player, Sign S) {
		String Name = S.getName();
		String Note = S.getNote();
		
		File pFile = new File(Main.pFolder+"/Users/"+Name+".yml");
		if(pFile.exists() && isInUsersFolder(pFile)) {
			YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
			// YAML paths use the dot as separator, so a note key such as "a.b" would address a
			// nested entry rather than one note.
			if(Note.contains(".")) {
				player.sendMessage(Ref.lang.getString("Sign_note_wrong_format").replace('&', '§'));
				return;
			}
			if(pYml.contains("Notes."+Note+".data")) {
				try {
					// The last character of the note's read value is the required level: a value
					// ending in "2" needs a PermissionsLevel.level of at least 2 under
					// notes.sign.read. The sign's creator passes anyway when the read value
					// contains "private.". A last character that is not a digit throws
					// NumberFormatException, handled below.
					if(PermissionsLevel.level(player, "notes.sign.read.")< Integer.parseInt(pYml.getString("Notes."+Note+".read").substring(pYml.getString("Notes."+Note+".read").length()-1)) && !(S.getCreator().equalsIgnoreCase(player.getName()) && pYml.getString("Notes."+Note+".read").contains("private."))){
						player.sendMessage(Ref.lang.getString("Sign_note_no_permission").replace('&', '§'));
						return;
					}
					
					String Format = S.getMFormat();
					if(!Ref.lang.contains("Sign_note_display."+S.getMFormat())) {
						Format = Ref.config.getString("Default-sign.MessageFormat");
					}
					
					// Scalar data is shown as text; data that is neither scalar nor a list sends
					// no message.
					if(pYml.isString("Notes."+Note+".data") || pYml.isBoolean("Notes."+Note+".data") || pYml.isInt("Notes."+Note+".data")) {
						player.sendMessage(Ref.lang.getString("Sign_note_display."+Format).replace("&", "§").replace(".@arg1", S.getName()).
								replace(".@arg2", Note).
								replace(".@arg3", pYml.getString("Notes."+Note+".def")).
								replace(".@arg4", pYml.getString("Notes."+Note+".data")));
					}else if(pYml.isList("Notes."+Note+".data")){
						String N = new String();
						List<String> LN = pYml.getStringList("Notes."+Note+".data");
						
						// Up to List-index-sign entries are added, each as a Read_format_list line
						// after a newline; with a limit of 3 and a two-entry list, get(2) throws
						// and the loop stops after two lines. The leading newline is cut off
						// below.
						for(int i = 1; i<=Ref.config.getInt("List-index-sign"); i++) {
							try {
								N = N+"\n"+Ref.lang.getString("Read_format_list").replace('&', '§').replace(".@arg4", LN.get(i-1));
							}catch (IndexOutOfBoundsException e) {
								break;
							}catch (NullPointerException e) {
								break;
							}
						}
						
						player.sendMessage(Ref.lang.getString("Sign_note_display."+Format).replace("&", "§").replace(".@arg1", S.getName()).
								replace(".@arg2", Note).
								replace(".@arg3", pYml.getString("Notes."+Note+".def")).
								replace(".@arg4", N.isEmpty() ? N : N.substring(1)));
						return;
					}
				}catch(NumberFormatException e) {
					Ref.console.sendMessage("§7[§3Notes§7] §c"+Name+".yml in note \""
							+ "§c"+Note+"§4\" §chas error in permission(s).");
					player.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&", "§"));
					return;
				}
			}else {
				player.sendMessage(Ref.lang.getString("Sign_note_not_found").replace('&', '§'));
				return;
			}
		}
	}
	
	/**
	 * Strs holds the user name at 1, the note key at 2 and a possibly empty format at 3; entries 1
	 * and 3 may be rewritten in place.
	 */
	static public void Create(Player Creator, String[] Strs, Block block) {
		
		// Turns "me" into the placer's own name, so the stored sign and the file lookup use the
		// real name.
		if(Strs[1].equalsIgnoreCase("me")) {
			Strs[1] = Creator.getName();
		}
		
		// notes.sign.create.all allows signs for any user's notes; notes.sign.create only for the
		// placer's own.
		if(!Creator.hasPermission("notes.sign.create.all") && !(Strs[1].equals(Creator.getName()) && Creator.hasPermission("notes.sign.create"))) {
			Creator.sendMessage(Ref.lang.getString("Sign_no_create_perm").replace('&', '§'));
			return;
		}
		
		
		// A signAmount of -1 means no limit; with 5 signs and a limit of 5 the placer is refused.
		if(pSign.getSignCount(Creator) >= PermissionsLevel.signAmount(Creator) && PermissionsLevel.signAmount(Creator) != -1) {
			Creator.sendMessage(Ref.lang.getString("Sign_cant_place").replace('&', '§').
					replace(".@arg5", String.valueOf(pSign.getSignCount(Creator))).
					replace(".@arg6", String.valueOf(PermissionsLevel.signAmount(Creator))));
			return;
		}
		
		
		File pFile = new File(Main.pFolder+"/Users/"+Strs[1]+".yml");
		if(pFile.exists() && isInUsersFolder(pFile)) {
			YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
			// Same read-level rule as in Click. Here the private bypass applies when the placer
			// owns the note file. The empty branch means creation goes ahead. A read value that
			// is missing or doesn't end in a digit is reported as in Click.
			try {
				if(pYml.contains("Notes."+Strs[2]+".data") && (PermissionsLevel.level(Creator, "notes.sign.read.") >=
						Integer.parseInt(pYml.getString("Notes."+Strs[2]+".read").substring(pYml.getString("Notes."+Strs[2]+".read").length()-1))
						|| (Strs[1].equalsIgnoreCase(Creator.getName()) && pYml.getString("Notes."+Strs[2]+".read").contains("private.")))){
				
				}else {
					Creator.sendMessage(Ref.lang.getString("Sign_create_note_no_perm").replace('&', '§'));
					return;
				}
			}catch(NumberFormatException | NullPointerException e) {
				Ref.console.sendMessage("§7[§3Notes§7] §c"+Strs[1]+".yml in note \""
						+ "§c"+Strs[2]+"§4\" §chas error in permission(s).");
				Creator.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&", "§"));
				return;
			}
		}else {
			Creator.sendMessage(Ref.lang.getString("Sign_wrong_name").replace('&', '§').replace(".@arg1", Strs[1]));
			return;
		}
		
		Sign S;
		
		if(!Strs[3].isEmpty()) {
			
			// A format the placer may not use is replaced by the default, and creation still goes
			// ahead with a notice.
			if(!Creator.hasPermission("notes.sign.format.*") && !Creator.hasPermission("notes.sign.format."+Strs[3]) && !Ref.config.getString("Default-sign.MessageFormat").equals(Strs[3])) {
				Strs[3] = Ref.config.getString("Default-sign.MessageFormat");
				Creator.sendMessage(Ref.lang.getString("Sign_no_acces_format").replace('&', '§'));
			}
			
			S = new Sign(Strs[1], Strs[2], Creator.getName(), Strs[3], block.getX(), block.getY(), block.getZ());
		}else {
			S = new Sign(Strs[1], Strs[2], Creator.getName(), block.getX(), block.getY(), block.getZ());
		}
		
		
		SignData.addSign(S, block.getWorld());
		pSign.add(S.getCreator(), Conv.toPosition(S.getPos()), block.getWorld().getName());
		
		Creator.sendMessage(Ref.lang.getString("Sign_created").replace('&', '§').replace(".@arg1", Strs[1]).replace(".@arg2", Strs[2]));
	}
	

	static public boolean Remove(Player player, Sign S, String World) {
		// Both checks apply only while Sign-destroy is true; with it false anyone may remove.
		if(!player.hasPermission("notes.sign.break") && Ref.config.getBoolean("Sign-destroy")) {
			player.sendMessage(Ref.lang.getString("Sign_cant_destroy").replace("&", "§"));
			return false;
		}
		if(!S.getCreator().equals(player.getName()) && !player.hasPermission("notes.sign.break.other") && Ref.config.getBoolean("Sign-destroy")) {
			player.sendMessage(Ref.lang.getString("Sign_cant_destroy").replace("&", "§"));
			return false;
		}
		
		WorldSign WS = SignData.getWorldSign(player.getWorld());
		WS.removeSign(S);
		pSign.remove(S.getCreator(), Conv.toPosition(S.getPos()), World);
		SignData.removeSign(S, World);
		player.sendMessage(Ref.lang.getString("Sign_destroy").replace("&", "§"));
		return true;
	}
	
	/**
	 * Same removal without permission checks or messages, used for signs whose block is gone; it
	 * always returns true.
	 */
	static public boolean Remove(Sign S, World world) {
		WorldSign WS = SignData.getWorldSign(world);
		WS.removeSign(S);
		pSign.remove(S.getCreator(), Conv.toPosition(S.getPos()), world.getName());
		SignData.removeSign(S, world.getName());
		return true;
	}
	
	static private boolean isInUsersFolder(File file) {
		try {
			// The trailing separator keeps a sibling folder such as Users2 from matching the
			// prefix, and canonical paths resolve "..", so a name like "../x" lands outside and is
			// rejected. An IOException also counts as outside.
			String base = new File(Main.pFolder+"/Users").getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
}
