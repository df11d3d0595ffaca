/*
 * Handles the write subcommand of /Notes, which changes one note kept in a player's YAML file
 * under the Users folder of pFolder: add appends to or sums a value, set replaces a value or one
 * list line, and delete removes a list line or characters from either end of a text. Each action
 * runs the same steps in order: resolve the target file, check with inUsers that it lies inside
 * Users and exists, load it, confirm the note has data, read the level digit from the note's write
 * entry, check the sender's rights, then branch on the stored type and save. Arguments are
 * positional: args[1] is the action, args[2] the player, args[3] the note, and args[4] onward the
 * values. Cases that fall out of an action without returning reach the usage replies near the end,
 * and the method returns true whenever it returns.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.solbedor.notes.Ref;
import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.IsBoolean;
import me.solbedor.notes.tools.PermissionsLevel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Has only static members; nothing is kept between calls, and each call reloads the player file
 * from disk.
 */
public class Write {

	/**
	 * args[0] is never read; args[1] picks the action. pFolder is the folder whose Users subfolder
	 * holds one <name>.yml per player.
	 */
	public static boolean command(CommandSender sender, Command cmd,
			String label, String[] args, File pFolder) {
		// Without notes.write, none of the argument checks run and the sender only gets the
		// No_permission reply.
		if (sender.hasPermission("notes.write")){
			if (args.length >= 2){
				// Naming yourself, as "me" or your own name in any case, is rewritten to "you".
				// Later steps test for "you" to choose the sender's own file and to allow the
				// personal rule, and replies then show "you" as the target. The console has no
				// file of its own, so it is refused here.
				if (args.length >= 3){
					if (args[2].equalsIgnoreCase("me") ||
							args[2].equalsIgnoreCase(sender.getName())){
						if (sender instanceof Player == false){
							sender.sendMessage("§4This command can only be used by Players. §4Use §5/Notes write <Player> <note> <value/string>");
							return true;
						}else{
							args[2] = "you";
						}
					}
				}
				// With fewer than five arguments this block is skipped, and the add usage line
				// further down answers instead.
				if (args[1].equalsIgnoreCase("add")){
					if (args.length >= 5){
						File pFile = new File("");
						String note = args[3];
						if (args[2].equalsIgnoreCase("you")){
							// The file name comes straight from the typed player name, so it is
							// checked by inUsers before it is read.
							pFile = new File (pFolder + "/Users/" + sender.getName() + ".yml");
						}else{
							pFile = new File (pFolder + "/Users/" + args[2] + ".yml");
						}
						// Both tests must pass. For example, a player argument of "../x" resolves
						// outside Users, so inUsers returns false and the sender gets the same
						// reply as for a missing file.
						if (inUsers(pFolder, pFile) && pFile.exists()){
							YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
							// A note counts as present only when its data key exists; a note that
							// only has a write entry is reported as not found.
							if (pYml.contains("Notes." + note + ".data")){
								try{
									// Only the last character of the write entry is parsed, so the
									// level can be 0 to 9; an entry ending in "12" gives level 2.
									// A missing write entry makes getString return null, and the
									// NullPointerException is logged to the console the same way
									// as a non-digit ending.
									Integer.parseInt(pYml.getString("Notes." + note + ".write").substring(pYml.getString("Notes." + note + ".write").length() - 1, pYml.getString("Notes." + note + ".write").length()));
								}catch (NumberFormatException e){
									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[2] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
									sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
									return true;
								}catch (NullPointerException e){
									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[2] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
									sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
									return true;
								}
								// Parsed a second time now that the try above has shown it
								// succeeds.
								int pLvl = Integer.parseInt(pYml.getString("Notes." + note + ".write").substring(pYml.getString("Notes." + note + ".write").length() - 1, pYml.getString("Notes." + note + ".write").length()));
								boolean personal = false;
								// The personal rule applies only to the sender's own file, when
								// the write entry contains "personal.". It grants access whatever
								// the level is.
								if (args[2].equals("you") &&
										pYml.getString("Notes." + note + ".write").contains("personal.")){
									personal = true;
								}
								// && binds tighter than ||, so the level test is one alternative
								// and needs pLvl above 0. A level-0 note can therefore be written
								// only by op, notes.*, or the personal rule.
								if (PermissionsLevel.level(sender, "notes.write.") >= pLvl && pLvl > 0 ||
										sender.isOp() == true ||
										sender.hasPermission("notes.*") == true ||
										personal == true){
									// For a list note, the words args[4] onward are joined with
									// single spaces and added as a new last line. For example "buy
									// milk" becomes one line, not two.
									if (pYml.isList("Notes." + note + ".data")){
										String arg = "";
										for (int i = 4; i < args.length; ++i){
											arg += " " + args[i];
										}
										ArrayList<String> lines = new ArrayList<String>();
										lines = (ArrayList<String>) pYml.getStringList("Notes." + note + ".data");
										// Adding at index size() puts the text after every
										// existing line.
										lines.add(lines.size(), arg.substring(1));
										pYml.set("Notes." + note + ".data", lines);
										try {
											pYml.save(pFile);
										} catch (IOException e) {
											e.printStackTrace();
											sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
											return true;
										}
										// Each placeholder is matched together with the single
										// space on each side of it, so those spaces are replaced
										// along with it.
										sender.sendMessage(Ref.lang.getString("Write_add_added").replace(" .+a1 ", args[2]).replace(" .+a2 ", note).replace(" .+a3 ", arg.substring(1)));
										return true;
									}
									// For a number note, args[4] is added to the stored value, and
									// any words after it are ignored. Java int addition wraps, so
									// 2147483647 plus 1 is stored as -2147483648.
									if (pYml.isInt("Notes." + note + ".data")){
										try{
											Integer.parseInt(args[4]);
										}catch (NumberFormatException e){
											sender.sendMessage(Ref.lang.getString("Invalid_number").replace(".@arg1", args[4]));
											return true;
										}catch (NullPointerException e){
											sender.sendMessage(Ref.lang.getString("Invalid_number").replace(".@arg1", args[4]));
											return true;
										}
										int sum = Integer.parseInt(args[4]);
										sum = sum + pYml.getInt("Notes." + note + ".data");
										pYml.set("Notes." + note + ".data", sum);
										try {
											pYml.save(pFile);
										} catch (IOException e) {
											e.printStackTrace();
											sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
											return true;
										}
										// The reply uses the Write_set_settled message and shows
										// the new total, not the amount added.
										sender.sendMessage(Ref.lang.getString("Write_set_settled").replace(" .+a1 ", args[2]).replace(" .+a2 ", note).replace(" .+a3 ", String.valueOf(sum)));
										return true;
									}
									// For a text note, the joined words keep their leading space,
									// so "hello" plus the word "world" is stored as "hello world".
									if (pYml.isString("Notes." + note + ".data")){
										String arg = "";
										for (int i = 4; i < args.length; ++i){
											arg += " " + args[i];
										}
										String text = pYml.getString("Notes." + note + ".data") + arg;
										pYml.set("Notes." + note + ".data", text);
										try {
											pYml.save(pFile);
										} catch (IOException e) {
											e.printStackTrace();
											sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
											return true;
										}
										sender.sendMessage(Ref.lang.getString("Write_add_added").replace(" .+a1 ", args[2]).replace(" .+a2 ", note).replace(" .+a3 ", arg.substring(1)));
										return true;
									}
									// This path does not return, so control continues to the add
									// usage check further down, which also sends the add usage
									// line.
									sender.sendMessage(Ref.lang.getString("Write_add_wrong_type").replace(" .+a2 ", note));
								}else{
									// Lacking rights gets the same reply as a missing note, so the
									// two cases look the same to the sender.
									sender.sendMessage(Ref.lang.getString("Note_not_found"));
									return true;
								}
							}else{
								sender.sendMessage(Ref.lang.getString("Note_not_found"));
								return true;
							}
						}else{
							// A player gets a clickable message carrying the command "/Notes Check
							// <player>" and a hover text; other senders get the plain text.
							if (sender instanceof Player){
								Player player = (Player) sender;
								Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace(".@arg1", args[2]), "/Notes Check " + args[2], "§3Click to take command");
								return true;
							}else{
								sender.sendMessage(Ref.lang.getString("No_note_file_created").replace(".@arg1", args[2]));
								return true;
							}
						}
					}
				}
				// set follows the same file, note, level and rights steps as add, then replaces
				// the value instead of adding to it.
				if (args[1].equalsIgnoreCase("set")){
					if (args.length >= 5){
						File pFile = new File("");
						if (args[2].equalsIgnoreCase("you")){
							pFile = new File (pFolder + "/Users/" + sender.getName() + ".yml");
						}else{
							pFile = new File (pFolder + "/Users/" + args[2] + ".yml");
						}
						if (inUsers(pFolder, pFile) && pFile.exists()){
							YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
							String note = args[3];
							if (pYml.contains("Notes." + note + ".data")){
								try{
									Integer.parseInt(pYml.getString("Notes." + note + ".write").substring(pYml.getString("Notes." + note + ".write").length() - 1, pYml.getString("Notes." + note + ".write").length()));
								}catch (NumberFormatException e){
									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[2] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
									sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
									return true;
								}catch (NullPointerException e){
									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[2] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
									sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
									return true;
								}
								int pLvl = Integer.parseInt(pYml.getString("Notes." + note + ".write").substring(pYml.getString("Notes." + note + ".write").length() - 1, pYml.getString("Notes." + note + ".write").length()));
								boolean personal = false;
								if (args[2].equals("you") &&
										pYml.getString("Notes." + note + ".write").contains("personal.")){
									personal = true;
								}
								if (PermissionsLevel.level(sender, "notes.write.") >= pLvl && pLvl > 0 ||
										sender.isOp() == true ||
										sender.hasPermission("notes.*") == true ||
										personal == true){
									if (pYml.isBoolean("Notes." + note + ".data")){
										// IsBoolean.getBool signals a word it does not accept by
										// returning null, and that null is checked here before it
										// is unboxed below.
										if (IsBoolean.getBool(args[4]) == null){
											sender.sendMessage(Ref.lang.getString("Invalid_boolean").replace(".@arg1", args[4]));
											return true;
										}
										boolean value = IsBoolean.getBool(args[4]);
										pYml.set("Notes." + note + ".data", value);
										try {
											pYml.save(pFile);
										} catch (IOException e) {
											e.printStackTrace();
											sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
											return true;
										}
										sender.sendMessage(Ref.lang.getString("Write_set_settled").replace(" .+a1 ", args[2]).replace(" .+a2 ", note).replace(" .+a3 ", String.valueOf(value)));
										return true;
									}
									// For a number note, the stored value is replaced by args[4]
									// exactly as parsed, and any further words are ignored.
									if (pYml.isInt("Notes." + note + ".data")){
										try{
											Integer.parseInt(args[4]);
										}catch (NumberFormatException e){
											sender.sendMessage(Ref.lang.getString("Invalid_number").replace(".@arg1", args[4]));
											return true;
										}catch (NullPointerException e){
											sender.sendMessage(Ref.lang.getString("Invalid_number").replace(".@arg1", args[4]));
											return true;
										}
										int value = Integer.parseInt(args[4]);
										pYml.set("Notes." + note + ".data", value);
										try {
											pYml.save(pFile);
										} catch (IOException e) {
											e.printStackTrace();
											sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
											return true;
										}
										sender.sendMessage(Ref.lang.getString("Write_set_settled").replace(" .+a1 ", args[2]).replace(" .+a2 ", note).replace(" .+a3 ", String.valueOf(value)));
										return true;
									}
									// For a text note, the whole stored text is replaced by
									// args[4] onward, joined with single spaces.
									if (pYml.isString("Notes." + note + ".data")){
										String arg = "";
										for (int i = 4; i < args.length; ++i){
											arg += " " + args[i];
										}
										pYml.set("Notes." + note + ".data", arg.substring(1));
										try {
											pYml.save(pFile);
										} catch (IOException e) {
											e.printStackTrace();
											sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
											return true;
										}
										sender.sendMessage(Ref.lang.getString("Write_set_settled").replace(" .+a1 ", args[2]).replace(" .+a2 ", note).replace(" .+a3 ", arg.substring(1)));
										return true;
									}
									// Nothing happens in this check. A list note, or any stored
									// type not matched above, goes on to the line-number form
									// below.
									if (pYml.isList("Notes." + note + ".data")){
										
									}
									// List form: args[4] is a line number counted from 1 and
									// args[5] onward is the new text, so "2 new text" replaces
									// lines.get(1).
									if (args.length >= 6){
										try{
											Integer.parseInt(args[4]);
										}catch (NumberFormatException e){
											sender.sendMessage(Ref.lang.getString("Invalid_number").replace(".@arg1", args[4]));
											return true;
										}catch (NullPointerException e){
											sender.sendMessage(Ref.lang.getString("Invalid_number").replace(".@arg1", args[4]));
											return true;
										}
										int line = Integer.parseInt(args[4]);
										// Numbers are 1-based, so 0 and negative numbers are
										// refused before they can turn into an index.
										if (line <= 0){
											sender.sendMessage(Ref.lang.getString("Write_no_negative"));
											return true;
										}
										ArrayList<String> lines = new ArrayList<String>();
										lines = (ArrayList<String>) pYml.getStringList("Notes." + note + ".data");
										// A number past the end is refused rather than extending
										// the list. The reply shows the current size.
										if (line > lines.size()){
											sender.sendMessage(Ref.lang.getString("Write_line_max").replace(" .+a2 ", args[3]).replace(" .+a4 ", String.valueOf(lines.size())));
											return true;
										}
										String arg = "";
										for (int i = 5; i < args.length; ++i){
											arg += " " + args[i];
										}
										// Replaces the line in place. The list's size and the
										// order of the other lines stay the same.
										lines.set(line - 1, arg.substring(1));
										pYml.set("Notes." + note + ".data", lines);
										try {
											pYml.save(pFile);
										} catch (IOException e) {
											e.printStackTrace();
											sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
											return true;
										}
										sender.sendMessage(Ref.lang.getString("Write_set_line_settled").replace(" .+a1 ", args[2]).replace(" .+a2 ", note).replace(" .+a3 ", String.valueOf(lines.get(line - 1))));
										return true;
									}
									// Reached with only five arguments, when no line text was
									// given.
									sender.sendMessage("§cFor List note:");
									sender.sendMessage("§4/Notes Write set <Player> <Note> <N° List> <String>");
									return true;
								}
								// Same reply for missing rights as for a missing note.
								sender.sendMessage(Ref.lang.getString("Note_not_found"));
								return true;
							}
							sender.sendMessage(Ref.lang.getString("Note_not_found"));
							return true;
						}else{
							if (sender instanceof Player){
								Player player = (Player) sender;
								Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace(".@arg1", args[2]), "/Notes Check " + args[2], "§3Click to take command");
								return true;
							}else{
								sender.sendMessage(Ref.lang.getString("No_note_file_created").replace(".@arg1", args[2]));
								return true;
							}
						}
					}
				}
				// delete follows the same file, note, level and rights steps, then removes part of
				// a list or text note.
				if (args[1].equalsIgnoreCase("delete")){
					if (args.length >= 5){
						File pFile = new File("");
						if (args[2].equalsIgnoreCase("you")){
							pFile = new File (pFolder + "/Users/" + sender.getName() + ".yml");
						}else{
							pFile = new File (pFolder + "/Users/" + args[2] + ".yml");
						}
						if (inUsers(pFolder, pFile) && pFile.exists()){
							YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
							String note = args[3];
							if (pYml.contains("Notes." + note + ".data")){
								try{
									Integer.parseInt(pYml.getString("Notes." + note + ".write").substring(pYml.getString("Notes." + note + ".write").length() - 1, pYml.getString("Notes." + note + ".write").length()));
								}catch (NumberFormatException e){
									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[2] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
									sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
									return true;
								}catch (NullPointerException e){
									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[2] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
									sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
									return true;
								}
								int pLvl = Integer.parseInt(pYml.getString("Notes." + note + ".write").substring(pYml.getString("Notes." + note + ".write").length() - 1, pYml.getString("Notes." + note + ".write").length()));
								boolean personal = false;
								if (args[2].equals("you") &&
										pYml.getString("Notes." + note + ".write").contains("personal.")){
									personal = true;
								}
								if (PermissionsLevel.level(sender, "notes.write.") >= pLvl && pLvl > 0 ||
										sender.isOp() == true ||
										sender.hasPermission("notes.*") == true ||
										personal == true){
									// For a list note, args[4] is the 1-based number of the line
									// to remove.
									if (pYml.isList("Notes." + note + ".data")){
										ArrayList<String> lines = new ArrayList<String>();
										// lines is copied before the removal. The reply below can
										// therefore still report the removed line through
										// lines.get(line - 1).
										lines = (ArrayList<String>) pYml.getStringList("Notes." + note + ".data");
										try{
											Integer.parseInt(args[4]);
										}catch (NumberFormatException e){
											sender.sendMessage(Ref.lang.getString("Invalid_number").replace(".@arg1", args[4]));
											return true;
										}catch (NullPointerException e){
											sender.sendMessage(Ref.lang.getString("Invalid_number").replace(".@arg1", args[4]));
											return true;
										}
										// Like set, a line number of 0 or less is refused here,
										// and a number past the end is refused by the next check.
										int line = Integer.parseInt(args[4]);
										if (line <= 0){
											sender.sendMessage(Ref.lang.getString("Write_no_negative"));
											return true;
										}
										if (line > lines.size()){
											sender.sendMessage(Ref.lang.getString("Write_line_max").replace(" .+a2 ", args[3]).replace(" .+a4 ", String.valueOf(lines.size())));
											return true;
										}
										// The line is removed from the list held by pYml and then
										// saved. The copy in lines is left unchanged.
										pYml.getList("Notes." + note + ".data").remove(line - 1);
										try {
											pYml.save(pFile);
										} catch (IOException e) {
											e.printStackTrace();
											sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
											return true;
										}
										sender.sendMessage(Ref.lang.getString("Write_delete_line_deleted").replace(" .+a1 ", args[2]).replace(" .+a2 ", note).replace(" .+a4 ", String.valueOf(line)).replace(" .+a3 ", String.valueOf(lines.get(line - 1))));
										return true;
									}
									if (pYml.isString("Notes." + note + ".data")){
										// "begin" removes the first count characters. For example,
										// "abcdef" with 2 leaves "cdef".
										if (args[4].equalsIgnoreCase("begin") && args.length >= 6){
											String text = pYml.getString("Notes." + note + ".data");
											try{
												// A negative count is refused like a non-number.
												if (Integer.parseInt(args[5]) < 0) throw new NumberFormatException();
											}catch (NumberFormatException e){
												sender.sendMessage(Ref.lang.getString("Invalid_number").replace(".@arg1", args[5]));
												return true;
											}catch (NullPointerException e){
												sender.sendMessage(Ref.lang.getString("Invalid_number").replace(".@arg1", args[5]));
												return true;
											}
											int count = Integer.parseInt(args[5]);
											// A count longer than the text is refused, and so is
											// one equal to its length, so the stored text never
											// becomes empty. A count of 0 is accepted and saves
											// the text unchanged.
											if (count > text.length()){
												sender.sendMessage(Ref.lang.getString("Write_delete_max_char").replace(" .+a2 ", note).replace(" .+a4 ", String.valueOf(text.length())));
												return true;
											}
											if (count == text.length()){
												sender.sendMessage(Ref.lang.getString("Write_delete_all_char"));
												return true;
											}
											// oldText keeps the text as it was before trimming, for the
											// reply.
											String oldText = text;
											text = text.substring(count, text.length());
											pYml.set("Notes." + note + ".data", text);
											try {
												pYml.save(pFile);
											} catch (IOException e) {
												e.printStackTrace();
												sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
												return true;
											}
											// The reply shows the text as it was before the cut,
											// together with the count removed.
											sender.sendMessage(Ref.lang.getString("Write_delete_char_begin").replace(" .+a2 ", note).replace(" .+a1 ", args[2]).replace(" .+a3 ", oldText).replace(" .+a4 ", String.valueOf(count)));
											return true;
										}
										// "end" removes the last count characters. For example,
										// "abcdef" with 2 leaves "abcd". The same length limits
										// apply as for "begin".
										if (args[4].equalsIgnoreCase("end") && args.length >= 6){
											// Unlike begin, the refusals in this branch send fixed
											// English messages instead of lang entries.
											String text = pYml.getString("Notes." + note + ".data");
											try{
												// A negative count is refused like a non-number.
												if (Integer.parseInt(args[5]) < 0) throw new NumberFormatException();
											}catch (NumberFormatException e){
												sender.sendMessage("§4\"§c" + args[5] + "§4\" §cis not a valid number.");
												return true;
											}catch (NullPointerException e){
												sender.sendMessage("§4\"§c" + args[5] + "§4\" §cis not a valid number.");
												return true;
											}
											int count = Integer.parseInt(args[5]);
											if (count > text.length()){
												sender.sendMessage("§c" + note + "§4 note is only of §c" + text.length() + "§4 length!");
												return true;
											}
											if (count == text.length()){
												sender.sendMessage("§4You can't delete all char.!");
												return true;
											}
											String oldText = text;
											// Keeps the first length minus count characters.
											text = text.substring(0, text.length() - count);
											pYml.set("Notes." + note + ".data", text);
											try {
												pYml.save(pFile);
											} catch (IOException e) {
												e.printStackTrace();
												sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
												return true;
											}
											sender.sendMessage(Ref.lang.getString("Write_delete_char_end").replace(" .+a2 ", note).replace(" .+a1 ", args[2]).replace(" .+a3 ", oldText).replace(" .+a4 ", String.valueOf(count)));
											return true;
										}
									}
									// Number and boolean notes cannot be shortened. A text note
									// whose args[4] is neither begin nor end, or which has no
									// count, sends nothing above and ends up at the delete usage
									// line below.
									if (pYml.isInt("Notes." + note + ".data")){
										sender.sendMessage(Ref.lang.getString("Write_delete_type_number"));
										return true;
									}
									if (pYml.isBoolean("Notes." + note + ".data")){
										sender.sendMessage(Ref.lang.getString("Write_delete_type_toggle"));
										return true;
									}
								}else{
									sender.sendMessage(Ref.lang.getString("Note_not_found"));
									return true;
								}
							}else{
								sender.sendMessage(Ref.lang.getString("Note_not_found"));
								return true;
							}
						}else{
							if (sender instanceof Player){
								Player player = (Player) sender;
								Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace(".@arg1", args[2]), "/Notes Check " + args[2], "§3Click to take command");
								return true;
							}else{
								sender.sendMessage(Ref.lang.getString("No_note_file_created").replace(".@arg1", args[2]));
								return true;
							}
						}
					}
				}
				// These usage replies are reached only when an action above did not return,
				// because it had too few arguments or fell through.
				if (args[1].equalsIgnoreCase("add")){
					sender.sendMessage("§4/Notes Write add <Player> <Note> <Value/String>");
					return true;
				}
				if (args[1].equalsIgnoreCase("set")){
					sender.sendMessage("§4/Notes Write set <Player> <Note> <Value/String>");
					return true;
				}
				if (args[1].equalsIgnoreCase("delete")){
					sender.sendMessage("§4/Notes Write delete <Player> <Note> <(String) begin/end | (List) N° List> (String)<char number>");
					return true;
				}
				// args[1] matched none of add, set or delete.
				sender.sendMessage("§4/Notes Write <add/set/delete> <player> <note> <...>");
			}else{
				// Fewer than two arguments: no action was named.
				sender.sendMessage("§4/Notes Write <add/set/delete> <player> <note> <...>");
			}
		}else{
			sender.sendMessage(Ref.lang.getString("No_permission"));
		}
		return true;
	}

	/**
	 * Returns true only when pFile's canonical path lies under pFolder/Users. Canonical paths
	 * resolve "..", so a name that climbs out of Users is rejected.
	 */
	private static boolean inUsers(File pFolder, File pFile) {
		try {
			// The trailing separator keeps a sibling folder such as "Users2" from passing the
			// prefix test.
			String base = new File(pFolder + "/Users").getCanonicalPath() + File.separator;
			return pFile.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside Users, and the caller then
			// gives the no-file reply.
			return false;
		}
	}

}
