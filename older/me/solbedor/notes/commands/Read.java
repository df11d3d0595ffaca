/*
 * Implements the read sub-command, which shows one note from a player's YAML file under Users in
 * the plugin data folder. There are two branches with the same steps: reading one's own note (me
 * or one's own name, players only), and reading another player's note, which first checks that the
 * resolved file lies inside the Users folder. In both, the note's read permission string must end
 * in a level digit, and the sender's notes.read level is compared with it. The data is then
 * printed according to its YAML type, with lists paged by the List-index setting from Main.config.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import me.solbedor.notes.Main;
import me.solbedor.notes.Ref;
import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.PermissionsLevel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * This class contain the command Read
 */
public class Read {
	/**
	 * <p>The command code</p>
	 * @param sender The sender (It can be a Player, Console, Vanilla command bloc, etc...)
	 * @param cmd The command
	 * @param label The Label, the command
	 * @param args The arguments, args[0] being the sub-command
	 * @param pFolder The Plugin DataFolder
	 * @return Always true
	 */
    public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder) {
        /*
         * Command : /Notes read <me|player> <note>
         * Permission : notes.read
         * /Notes read <me|player> <note> <page>
         * <note> can't contain a "."
         * <page> is the page of a list note
         */
    	int page = 1;
    	if(sender.hasPermission("notes.read")){
    		if (args.length >= 2){
    			// Taken when args[1] names the sender, either as me or as their own name ignoring
    			// case, and a note name is also given.
    			if(!args[1].isEmpty() && (args[1].equalsIgnoreCase("me") || args[1].equalsIgnoreCase(sender.getName())) && args.length >= 3){
    				// A dot would act as a path separator in the configuration key
    				// Notes.<note>.data and nest the lookup.
    				if(!args[2].contains(".")){
    					if(sender instanceof Player){
    						Player player = (Player) sender;
    						String note = args[2];
    						// Replacing me with the real name makes both the file path and the
    						// console log below use the player's name.
    						args[1] = player.getName();
    						//The notes file of the sender
    						File meFile = new File(pFolder +"/Users/" + args[1] + ".yml");
    						if(!meFile.exists()){
    							// The message gets You for its first placeholder and the player
    							// name for any later one; clicking it runs /Notes Check for that
    							// player.
    							Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replaceFirst(Pattern.quote(" .+a1 "), "You").replace(" .+a1 ", player.getName()), "/Notes Check " + player.getName(), "§3Click to take command");
    							return true;
    						}else{
    							YamlConfiguration meYml = YamlConfiguration.loadConfiguration(meFile);
    							// A note counts as present when its data key exists; a missing
    							// read key is then caught as a NullPointerException below.
    							if(meYml.contains("Notes." + note + ".data")){
    								try{
    									// Trial run of the level parse below, so a malformed read
    									// permission is logged to the console and the sender is
    									// pointed to the logs.
    									Integer.parseInt(meYml.getString("Notes." + note + ".read").substring(meYml.getString("Notes." + note + ".read").length()-1,meYml.getString("Notes." + note + ".read").length()));
    								}catch(NumberFormatException err){
    									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
    									sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
    					    			return true;
    								}catch(NullPointerException err){
    									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
    									sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
    					    			return true;
    								}
    								//The level is the last character of the read permission
    								int pLvl = Integer.parseInt(meYml.getString("Notes." + note + ".read").substring(meYml.getString("Notes." + note + ".read").length()-1,meYml.getString("Notes." + note + ".read").length()));
    								//If you don't have permission to read the note
    								if(PermissionsLevel.level(player, "notes.read.") < pLvl && !player.isOp() && !sender.hasPermission("notes.*") && !meYml.getString("Notes." + note + ".read").contains("private.")){
    									player.sendMessage(Ref.lang.getString("Note_not_found"));
    								}else{
    									//If the note is a Boolean
    									if(meYml.isBoolean("Notes." + note + ".data")){
    										player.sendMessage(Ref.lang.getString("Read_me_note"));
    										player.sendMessage(Ref.lang.getString("Read_note_name").replace(" .+a2 ", note).replace(" .+a3 ",meYml.getString("Notes." + note + ".def")));
    										player.sendMessage("§3" + meYml.getBoolean("Notes." + note + ".data"));
    										return true;
    									}
    									//If the note is a Integer
    									if(meYml.isInt("Notes." + note + ".data")){
    										player.sendMessage(Ref.lang.getString("Read_me_note"));
    										player.sendMessage(Ref.lang.getString("Read_note_name").replace(" .+a2 ", note).replace(" .+a3 ",meYml.getString("Notes." + note + ".def")));
    										player.sendMessage("§3" + meYml.getInt("Notes." + note + ".data"));
    										return true;
    									}
    									//If the note is a String
    									if(meYml.isString("Notes." + note + ".data")){
    										player.sendMessage(Ref.lang.getString("Read_me_note"));
    										player.sendMessage(Ref.lang.getString("Read_note_name").replace(" .+a2 ", note).replace(" .+a3 ",meYml.getString("Notes." + note + ".def")));
    										player.sendMessage("§3" + meYml.getString("Notes." + note + ".data"));
    										return true;
    									}
    									//If the note is a List
    									if(meYml.isList("Notes." + note + ".data")){
    										// A non-numeric page keeps the default 1 and any value
    										// below 1 is raised to 1; pages past the end are
    										// accepted and handled by the loop.
    										if(args.length >= 4){
    											try{
    												page = Integer.parseInt(args[3]);
    											}catch(NumberFormatException err){}catch(NullPointerException err){}
    											if(page < 1){page = 1;}
    										}
    										player.sendMessage(Ref.lang.getString("Read_me_note"));
    										int failed = 0;
    										// The page count rounds up, so 12 entries with
    										// List-index 5 give 3 pages.
    										int pages = (int)Math.ceil((double)meYml.getList("Notes." + note + ".data").size()/(double)Main.config.getInt("List-index"));
    										sender.sendMessage(Ref.lang.getString("Read_list_note_name").replace(" .+a2 ", note).replace(" .+a3 ", meYml.getString("Notes." + note + ".def")).replace(" .+a4 ", String.valueOf(page)).replace(" .+a5 ", String.valueOf(pages)));
    										// The loop covers indices List-index*(page-1) to
    										// List-index*page-1, so page 3 of those 12 entries
    										// prints entries 10 and 11 and counts 3 misses for
    										// indices 12 to 14.
    										for(int index = (0 + Main.config.getInt("List-index")*page)-Main.config.getInt("List-index"); index < Main.config.getInt("List-index")*page;index = index+1){
    											try{
    												sender.sendMessage("§7- §3" + meYml.getList("Notes." + note + ".data").get(index));
    											}catch(IndexOutOfBoundsException err){
    												failed = failed + 1;
    											}catch(NullPointerException err){
    												failed = failed + 1;
    											}
    										}
    										// Only a page with no entry at all, such as page 4 in
    										// that example, has every index miss and gets the
    										// Page_limit message naming the last page.
    										if(failed == Main.config.getInt("List-index")){sender.sendMessage(Ref.lang.getString("Page_limit").replace(" .+a1 ", String.valueOf(pages)));}
    										return true;
    									}
    								}
    							}else{
    								player.sendMessage(Ref.lang.getString("Note_not_found"));
    							}
    						}
    					}else{
    						// A non-player that names itself ends up here and is told to use the
    						// other-player form instead.
    						sender.sendMessage("§4This command can only be used by Players. §cUse §5/Notes read <Player> <note>");
    					}
    				}else{
    					sender.sendMessage(Ref.lang.getString("Note_contains_dot"));
    				}
    				// Every outcome of the own-note branch returns true, including the
    				// fall-through for an unhandled data type.
    				return true;
    			}else if(!args[1].isEmpty() && args.length >= 3){
    				//If the note doesn't contain a "."
    				if(!args[2].contains(".")){
    					//The notes file of the target player
    					File meFile = new File(pFolder + "/Users/" + args[1] + ".yml");
    					//Check if the meFile exists
    					if(meFile.exists() && isInFolder(meFile, new File(pFolder + "/Users"))){
    						//args[2] is the note
    						String note = args[2];
    						YamlConfiguration meYml = YamlConfiguration.loadConfiguration(meFile);
    						if(meYml.contains("Notes." + note + ".data")){
    							try{
    								Integer.parseInt(meYml.getString("Notes." + note + ".read").substring(meYml.getString("Notes." + note + ".read").length()-1,meYml.getString("Notes." + note + ".read").length()));
    							}catch(NumberFormatException err){
    								Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
    								sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
    								return true;
    							}catch(NullPointerException err){
    								Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
    								sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
				    				return true;
    							}
    							int pLvl = Integer.parseInt(meYml.getString("Notes." + note + ".read").substring(meYml.getString("Notes." + note + ".read").length()-1,meYml.getString("Notes." + note + ".read").length()));
    							// Unlike the own-note branch, a private. read permission gives no
    							// bypass here; only the level, operator status or notes.* decide.
    							if(PermissionsLevel.level(sender, "notes.read.") < pLvl && !sender.isOp() && !sender.hasPermission("notes.*")){
    								sender.sendMessage(Ref.lang.getString("Note_not_found"));
    							}else{
    								if(meYml.isBoolean("Notes." + note + ".data")){
    									// The header names the target exactly as typed in args[1].
    									sender.sendMessage(Ref.lang.getString("Read_note").replace(" .+a1 ", args[1]));
    									sender.sendMessage(Ref.lang.getString("Read_note_name").replace(" .+a2 ", note).replace(" .+a3 ",meYml.getString("Notes." + note + ".def")));
    									sender.sendMessage("§3" + meYml.getBoolean("Notes." + note + ".data"));
    									return true;
    								}
    								if(meYml.isInt("Notes." + note + ".data")){
    									sender.sendMessage(Ref.lang.getString("Read_note").replace(" .+a1 ", args[1]));
    									sender.sendMessage(Ref.lang.getString("Read_note_name").replace(" .+a2 ", note).replace(" .+a3 ",meYml.getString("Notes." + note + ".def")));
    									sender.sendMessage("§3" + meYml.getInt("Notes." + note + ".data"));
    									return true;
    								}
    								if(meYml.isString("Notes." + note + ".data")){
    									sender.sendMessage(Ref.lang.getString("Read_note").replace(" .+a1 ", args[1]));
    									sender.sendMessage(Ref.lang.getString("Read_note_name").replace(" .+a2 ", note).replace(" .+a3 ",meYml.getString("Notes." + note + ".def")));
    									sender.sendMessage("§3" + meYml.getString("Notes." + note + ".data"));
    									return true;
    								}
    								if(meYml.isList("Notes." + note + ".data")){
    									if(args.length >= 4){
    										try{
    											page = Integer.parseInt(args[3]);
    										}catch(NumberFormatException err){}catch(NullPointerException err){}
    										if(page < 1){page = 1;}
    									}
    									sender.sendMessage(Ref.lang.getString("Read_note").replace(" .+a1 ", args[1]));
    									int failed = 0;
    									// Same paging as for own notes: with List-index 10 and 25
    									// entries there are 3 pages, and page 3 prints entries 20
    									// to 24.
    									int pages = (int)Math.ceil((double)meYml.getList("Notes." + note + ".data").size()/(double)Main.config.getInt("List-index"));
    									sender.sendMessage(Ref.lang.getString("Read_list_note_name").replace(" .+a2 ", note).replace(" .+a3 ", meYml.getString("Notes." + note + ".def")).replace(" .+a4 ", String.valueOf(page)).replace(" .+a5 ", String.valueOf(pages)));
    									for(int index = (0 + Main.config.getInt("List-index")*page)-Main.config.getInt("List-index"); index < Main.config.getInt("List-index")*page;index = index+1){
    										try{
    											sender.sendMessage("§7- §3" + meYml.getList("Notes." + note + ".data").get(index));
    										}catch(IndexOutOfBoundsException err){
    											failed = failed + 1;
    										}catch(NullPointerException err){
    											failed = failed + 1;
    										}
    									}
    									if(failed == Main.config.getInt("List-index")){sender.sendMessage(Ref.lang.getString("Page_limit").replace(" .+a1 ", String.valueOf(pages)));}
    									return true;
    								}
    							}
    						}else{
    							sender.sendMessage(Ref.lang.getString("Note_not_found"));
    						}
    					}else{
    						// Players get a clickable message that runs /Notes Check for the
    						// target; other senders get the same text as plain chat.
    						if(sender instanceof Player){
    							Player player = (Player) sender;
    							Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace(" .+a1 ", args[1]), "/Notes Check " + args[1], "§3Click to take command");
    							return true;
    						}else{
    							sender.sendMessage(Ref.lang.getString("No_note_file_created").replace(" .+a1 ", args[1]));
    							return true;
    						}
    					}
    				}else{
    					sender.sendMessage(Ref.lang.getString("Note_contains_dot"));
    					return true;
    				}
    				return true;
    			}
    		}
    		// Reached when fewer than three arguments are given or args[1] is empty, so the usage
    		// line is shown.
    		sender.sendMessage("§4/Notes Read <me/player> <Note>");
    	}else{
    		sender.sendMessage(Ref.lang.getString("No_permission"));
    	}
    	return true;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, so a file passes
     * only when it lies inside the folder. Path.startsWith matches whole name elements, so a
     * sibling such as Users2 does not count. An IOException while resolving counts as outside.
     */
    private static boolean isInFolder(File file, File folder) {
    	try{
    		return file.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath());
    	}catch(IOException err){
    		return false;
    	}
    }
}
