/*
 * Handles "/notes add <player> <note> <type> <value...>", where args[0] is the subcommand word. It
 * checks the notes.add permission and requires an existing player YAML under Users. It rejects
 * note names with a dot, and notes that already exist are never overwritten. Each accepted note
 * gets read, write and def copied from the Default-note.* config values, plus typed data: a
 * number, a boolean, a joined phrase or a list of lines. All replies come from Ref.lang, with &
 * turned into § and .@argN placeholders filled from the arguments.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.solbedor.notes.Ref;
import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.IsBoolean;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Add {

	/**
	 * Every path ends by returning true, so Bukkit never prints its own usage text. args[1] is
	 * used directly as the file name.
	 */
	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder) {
		
		if (sender.hasPermission("notes.add")) {
			if (args.length >= 2) {
				
				File pFile = new File(pFolder + "/Users/" + args[1] + ".yml");
				
				// A name such as "../Config" resolves outside Users and is treated as though no
				// file exists.
				if (pFile.exists() && isInFolder(new File(pFolder, "Users"), pFile)) {
					YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
					
					if (args.length >= 5) {
					    
						String note = args[2];

						// YAML paths use '.' as the separator, so a name like "a.b" would create a
						// nested section instead of one note.
						if (args[2].contains(".")){
							sender.sendMessage(Ref.lang.getString("Note_contains_dot").replace("&","§"));
							return true;
						}
						
		                if (!pYml.contains("Notes."+note)) {                  
		                	
			                if (args[3].equalsIgnoreCase("int") || args[3].equalsIgnoreCase("number")) {
			                	try{
			                		// The parse is done once purely as validation, then repeated
			                		// below. For example, "12" is accepted, while "1.5" or
			                		// "99999999999" (out of int range) gets Invalid_number.
			                		Integer.parseInt(args[4]);
			                	}catch (NumberFormatException e){
									sender.sendMessage(Ref.lang.getString("Invalid_number").replace("&","§").replace(".@arg1", args[4]));
									return true ;
								}catch (NullPointerException e){
									sender.sendMessage(Ref.lang.getString("Invalid_number").replace("&","§").replace(".@arg1", args[4]));
									return true ;
								}
			                	int number = Integer.parseInt(args[4]);				
								pYml.set("Notes." + note + ".read", Ref.config.get("Default-note.read"));
								pYml.set("Notes." + note + ".write", Ref.config.get("Default-note.write"));
								pYml.set("Notes." + note + ".def", Ref.config.get("Default-note.def"));
								pYml.set("Notes." + note+".data", number);
								try {pYml.save(pFile);} catch (IOException e) {
									e.printStackTrace();
									sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&","§"));
									return true;
								}
								sender.sendMessage(Ref.lang.getString("Add_added").replace("&","§").replace(".@arg1", args[1]).replace(".@arg2", args[2]).replace(".@arg3", String.valueOf(number)));
							} else if (args[3].equalsIgnoreCase("bool") || args[3].equalsIgnoreCase("toggle")){
								// getBool returning null marks text it does not recognise.
								if (IsBoolean.getBool(args[4]) == null) {
									sender.sendMessage(Ref.lang.getString("Invalid_boolean").replace("&","§").replace(".@arg1", args[4]));
									return true;
								}
								boolean data = IsBoolean.getBool(args[4]);
								pYml.set("Notes." + note + ".read", Ref.config.get("Default-note.read"));
								pYml.set("Notes." + note + ".write", Ref.config.get("Default-note.write"));
								pYml.set("Notes." + note + ".def", Ref.config.get("Default-note.def"));
								pYml.set("Notes." + note+".data", data);
								try {pYml.save(pFile);} catch (IOException e) {
									e.printStackTrace();
									sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&","§"));
									return true;
								}
								sender.sendMessage(Ref.lang.getString("Add_added").replace("&","§").replace(".@arg1", args[1]).replace(".@arg2", args[2]).replace(".@arg3", String.valueOf(data)));
							} else if (args[3].equalsIgnoreCase("String") || args[3].equalsIgnoreCase("phrase")) {
								String text = "";
								// Joins args[4..] with a leading space before each word, for
								// example " hello world". substring(1) then drops the first space
								// to give "hello world".
								for (int i = 4; i < args.length; i++) {
									text += " " + args[i];
								}
								// Colour codes are converted only for senders with notes.color;
								// otherwise '&' is stored literally.
								if (sender.hasPermission("notes.color")) {
									text = text.replace('&', '§');
								}
								pYml.set("Notes." + note + ".read", Ref.config.get("Default-note.read"));
								pYml.set("Notes." + note + ".write", Ref.config.get("Default-note.write"));
								pYml.set("Notes." + note + ".def", Ref.config.get("Default-note.def"));
								pYml.set("Notes." + note+".data", text.substring(1));
								try {pYml.save(pFile);} catch (IOException e) {
									e.printStackTrace();
									sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&","§"));
									return true;
								}
								sender.sendMessage(Ref.lang.getString("Add_added").replace("&","§").replace(".@arg1", args[1]).replace(".@arg2", args[2]).replace(".@arg3", text.substring(1)));
							} else if (args[3].equalsIgnoreCase("List")) {
								// A lone "|" argument starts a new line. For example, "a b | c"
								// gives ["a b", "c"]. "a | | c" gives ["a", "", "c"], because
								// skipped lines are padded with empty strings. A trailing "|" adds
								// nothing, since a line is created only when a word follows it.
								int lineIndex = 0;
								ArrayList<String> lines = new ArrayList<>();
								boolean colorAllowed = sender.hasPermission("notes.color");
								for (int i = 4; i < args.length; i++) {
									if (args[i].equals("|")) {
										lineIndex++;
									} else {
										// Create the line (and any skipped empty ones) if it doesn't exist yet
										try {
											lines.get(lineIndex);
										}catch(NullPointerException e) {
											sender.sendMessage("§4An error occurred! Check logs for more infos...");
										}
										catch(IndexOutOfBoundsException e) {
											// Pads up to the current index, so consecutive
											// separators leave empty lines instead of failing on
											// set().
											while (lines.size() <= lineIndex) {
												lines.add("");
											}
										}
										
										if (colorAllowed) {
											// Colour conversion rewrites the args array in place.
											args[i] = args[i].replace('&', '§');
										}
										
										if (lines.get(lineIndex).isEmpty()) {
											lines.set(lineIndex, args[i]);
										} else {
											lines.set(lineIndex, lines.get(lineIndex) + " " + args[i]);	
										}
									}
								}
								
								pYml.set("Notes." + note + ".read", Ref.config.get("Default-note.read"));
								pYml.set("Notes." + note + ".write", Ref.config.get("Default-note.write"));
								pYml.set("Notes." + note + ".def", Ref.config.get("Default-note.def"));
								pYml.set("Notes." + note+".data", lines);
								try {pYml.save(pFile);} catch (IOException e) {
									e.printStackTrace();
									sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&","§"));
									return true;
								}
								// The list is shown through its toString form, for example "[a b,
								// c]".
								sender.sendMessage(Ref.lang.getString("Add_note_added").replace("&","§").replace(".@arg1", args[1]).replace(".@arg2", args[2]).replace(".@arg3", String.valueOf(lines)));
							} else {
								sender.sendMessage(Ref.lang.getString("Wrong_note_type").replace("&","§"));
								// Players get a clickable suggestion through Tellraw; other
								// senders such as the console get the same text as plain chat.
								if (sender instanceof Player) {
									Player player = (Player) sender;
									Tellraw.Message(player.getName(), Ref.lang.getString("Wrong_note_type2").replace("&","§").replace(".@arg1", args[1]).replace(".@arg2", args[2]), "/notes add " + args[1] + " " + args[2] + " Number/Toggle/String/List", "§3Click to take command");
									return true;
								} else {
									sender.sendMessage(Ref.lang.getString("Wrong_note_type2").replace("&","§").replace(".@arg1", args[1]).replace(".@arg2", args[2]));
									return true;
								}
							}
						 } else {
		                		sender.sendMessage(Ref.lang.getString("Add_note_exist").replace("&","§").replace(".@arg1", args[1]).replace(".@arg2", args[2]));
		                		return true;
			            }
			        } else {
			        	// Reached with 2 to 4 arguments, when the player file exists but the type
			        	// or value is missing.
			        	sender.sendMessage("§4/Notes Add <player> <note name> <note type> <...>");
		            	return true;
			        }
			            		            
		        } else {
		        	// Covers both a missing file and a name that escapes Users, and points the
		        	// sender to /Notes Check.
		        	if (sender instanceof Player) {
						Player player = (Player) sender;
						Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace("&","§").replace(".@arg1", args[1]), "/Notes Check " + args[1], "§3Click to take command");
					} else {
						sender.sendMessage(Ref.lang.getString("No_note_file_created").replace("&","§").replace(".@arg1", args[1]));
					}
		        	return true;
		        }
			}else{
				sender.sendMessage("§4/Notes Add <player> <note name> <note type> <...>");
				return true;
			}
			
		}else{
			sender.sendMessage(Ref.lang.getString("No_permission").replace("&","§"));
			return true;
		}
		return true;
	}

	private static boolean isInFolder(File folder, File file) {
		try {
			// The trailing separator stops a sibling folder such as "Users2" from passing the
			// prefix test. Canonical paths resolve ".." and symbolic links, and an IOException
			// counts as outside.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
