/*
 * Changes one field of an existing note in a player's YAML file under the Users folder: its read
 * permission, its write permission or its definition, for /Notes Set <player> <note>
 * <read/write/def> <...>. The file must exist inside Users, and the note name must contain no dot
 * and must already exist under Notes. The sender may edit when their write level reaches the digit
 * ending the note's stored write string and that digit is above 0, or when they are an operator or
 * hold notes.*. New read and write values are checked for shape before being set, and each change
 * is saved to the file straight away.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.io.IOException;

import me.solbedor.notes.Ref;
import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.PermissionsLevel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Set {
	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder) {
		if(sender.hasPermission("notes.set")) {
			if(!(args.length<2)) {
				//Gets the player name
				String pName = args[1];
				
				//Loads the file of the player
				File pFile = new File(pFolder + "/Users/" + pName + ".yml");
				
				// A missing file and a name whose canonical path leaves Users get the same no-file
				// reply.
				if(!pFile.exists() || !isInFolder(new File(pFolder + "/Users"), pFile)) {
					if(sender instanceof Player) {
						Player player = (Player)sender;
						Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace(" .+a1 ", args[1]), "/Notes Check " + args[1], "§3Click to take command");
						return true;
					} else {
						sender.sendMessage(Ref.lang.getString("No_note_file_created").replace(" .+a1 ", args[1]));
						return true;
					}
				}
				
				//Loads the file of the player in memory
				YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
				
				if(!(args.length<3)) {
					String note = args[2];
					
					// A dot would split the name into nested YAML keys, because paths such as
					// "Notes.<note>.write" use the dot as the separator.
					if(!note.contains(".")) {
						if(pYml.contains("Notes." + note)) {
							if(!(args.length < 4)) {			
								
								try {
									// This checks that the stored write string ends in a digit
									// before the parse below reads that digit again for real.
									Integer.parseInt(pYml.getString("Notes." + note + ".write").substring((pYml.getString("Notes." + note + ".write").length()-1), pYml.getString("Notes." + note + ".write").length()));
								} catch(NumberFormatException ex) {
									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
									sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
									return true;
								} catch(NullPointerException ex) {
									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
									sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
									return true;
								}
								
								// This follows the same last-digit rule as read levels, so a write
								// string "personal.2" yields 2.
								int pLvl = Integer.parseInt(pYml.getString("Notes." + note + ".write").substring((pYml.getString("Notes." + note + ".write").length()-1), pYml.getString("Notes." + note + ".write").length()));
								// By operator precedence this reads as (level >= pLvl && pLvl > 0)
								// || op || notes.*, so a stored level of 0 leaves the note
								// editable only by operators and notes.* holders.
								if((PermissionsLevel.level(sender, "notes.write.") >= pLvl) && (pLvl > 0) || sender.isOp() || sender.hasPermission("notes.*")) {
									if(args[3].equalsIgnoreCase("read")) {
										if(!(args.length < 5)) {
											
											//If the permission is not an integer
											try {
												// Only the last character has to be a digit here;
												// the rest of the value's shape is checked by length
												// below.
												Integer.parseInt(args[4].substring((args[4].length()-1), args[4].length()));
											} catch(NumberFormatException ex) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_read_permission").replace(" .+a3 ", args[4]));
												return true;
											} catch(NullPointerException ex) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_read_permission").replace(" .+a3 ", args[4]));
												return true;
											}
											
											// The expected length is one digit, plus 8 for
											// "private." and 7 for "resume.". For example,
											// "resume.private.3" is 16 long and passes, while
											// "public.3" is 8 long against an expected 1 and
											// fails.
											int readLength=1;
											if(args[4].contains("private.")) readLength = readLength + 8;
											if(args[4].contains("resume.")) readLength = readLength + 7;
											
											if(readLength != args[4].length()) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_read_permission").replace(" .+a3 ", args[4]));
												return true;
											}
											
											// The value is stored exactly as typed, which is the
											// string Resume later tests with contains and reads
											// the last digit from.
											pYml.set("Notes." + note + ".read", args[4]);

											try {
												// If the save fails, the stack trace is printed and
												// the sender gets the logs message in place of the
												// confirmation.
												pYml.save(pFile);
											} catch (IOException e) {
												e.printStackTrace();
												sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
												return true;
											}
											sender.sendMessage(Ref.lang.getString("Set_read_permission_settled").replace(" .+a1 ", pName).replace(" .+a2 ", note).replace(" .+a3 ", args[4]));
											return true;
										}
									} else if(args[3].equalsIgnoreCase("write")) {
										if(!(args.length < 5)) {
											
											//If the permission is not an integer
											try {
												Integer.parseInt(args[4].substring((args[4].length()-1), args[4].length()));
											} catch(NumberFormatException ex) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_write_permission").replace(" .+a3 ", args[4]));
												return true;
											} catch(NullPointerException ex) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_write_permission").replace(" .+a3 ", args[4]));
												return true;
											}
											
											// Write values allow only a digit, optionally after
											// "personal.": "personal.2" has length 10 and passes,
											// while "read.2" fails.
											int writeLength=1;
											if(args[4].contains("personal.")) writeLength = writeLength + 9;
											
											if(writeLength != args[4].length()) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_write_permission").replace(" .+a3 ", args[4]));
												return true;
											}
												
											pYml.set("Notes." + note + ".write", args[4]);

											try {
												pYml.save(pFile);
											} catch (IOException e) {
												e.printStackTrace();
												sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
												return true;
											}
											sender.sendMessage(Ref.lang.getString("Set_write_permission_settled").replace(" .+a1 ", pName).replace(" .+a2 ", note).replace(" .+a3 ", args[4]));
											return true;
										}
									} else if(args[3].equalsIgnoreCase("def")) {
										if(!(args.length < 5)) {
											// Each word from args[4] onward is added after a
											// space, and substring(1) then drops the first space,
											// so "A", "short", "text" become "A short text".
											String arg = new String();
											for(int i=4;i<args.length;i++) {
												arg += " " + args[i];
											}
											pYml.set("Notes." + note + ".def", arg.substring(1));
											try {
												pYml.save(pFile);
											} catch (IOException e) {
												e.printStackTrace();
												sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
												return true;
											}
											sender.sendMessage(Ref.lang.getString("Set_definition_settled").replace(" .+a1 ", pName).replace(" .+a2 ", note).replace(" .+a3 ", arg.substring(1)));
											return true;
										}
									}
									// Reached when args[3] is none of read, write or def, or when
									// no value follows it; the usage line repeats any extra words
									// that were given.
									String arg = "";
									for(int i=4;i<args.length;i++) {
										arg += " " + args[i];
									}
									if(sender instanceof Player) {
										Player player = (Player)sender;
										Tellraw.Message(player.getName(), "§4/Notes Set " + args[1] + " " + args[2] + " <read/write/def>" + arg, "§4/Notes Set " + args[1] + " " + args[2] + " read/write/def" + arg, "§3Click to take command");
										return true;
									} else {
										sender.sendMessage("§4/Notes Set " + args[1] + " " + args[2] + " <read/write/def>" + arg);
										return true;
									}
								}
								// Sent when the sender lacks write access, using the same text as
								// for a note that does not exist.
								sender.sendMessage(Ref.lang.getString("Note_not_found"));
								return true;
							}
							
							// Only the player and note were given, so the subcommand and its value
							// are prompted for.
							if(sender instanceof Player) {
								Player player = (Player)sender;
								Tellraw.Message(player.getName(), "§4/Notes Set " + args[1] + " " + args[2] + " <read/write/def> <...>", "/Notes Set " + args[1] + " " + args[2] + " read/write/def", "§3Click to take command");
								return true;
							} else {
								sender.sendMessage("§4/Notes Set " + args[1] + " " + args[2] + " <read/write/def> <...>");
								return true;
							}
						}
						sender.sendMessage(Ref.lang.getString("Note_not_found"));
						return true;
					}
					
					// Reached when the note name contains a dot.
					sender.sendMessage(Ref.lang.getString("Note_contains_dot"));
					return true;
				}
			}
			// Reached when the player or the note argument is missing.
			sender.sendMessage("§4/Notes Set <player> <note> <read/write/def> <...>");
			
		} else {
			sender.sendMessage(Ref.lang.getString("No_permission"));
		}
		return true;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing, and Path.startsWith
	 * matches whole name elements. An IOException is treated as outside the folder.
	 */
	private static boolean isInFolder(File base, File file) {
		try {
			return file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
		} catch (IOException ex) {
			return false;
		}
	}
}
