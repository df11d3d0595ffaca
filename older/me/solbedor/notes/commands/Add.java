/*
 * Implements the Notes add subcommand, which creates a new note in an existing player file
 * Users/<args[1]>.yml. args[2] is the note's name, args[3] its type, and the remaining arguments
 * its value. Each accepted type (int/number, bool/toggle, String/phrase, List) writes read, write
 * and def from Main.config's Default-note values, stores the typed data, saves the file and
 * reports through Ref.lang messages. Existing notes are never overwritten, and a player without a
 * file is pointed to /Notes Check.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.solbedor.notes.Main;
import me.solbedor.notes.Ref;
import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.IsBoolean;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Add {
	/**
	 * Always returns true. Checks run in order: permission, at least two args, a file inside Users
	 * that exists, at least five args, a note name without a dot, a note not yet present, then the
	 * type dispatch.
	 */
	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder){
		if(sender.hasPermission("notes.add")){
			if(args.length >= 2){
				File pFile = new File(pFolder + "/Users/" + args[1] + ".yml");
				// isInUsers rejects names that resolve outside Users, such as ../Default. A
				// missing file leads to the /Notes Check hint at the end.
				if(isInUsers(pFolder, pFile) && pFile.exists()){
					YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
					if(args.length >= 5){
						String note = args[2];
						// Bukkit configuration paths use '.' as separator, so a dotted name such
						// as a.b would nest the note inside a note named a.
						if(!args[2].contains(".")){
							if(!pYml.contains("Notes." + note)){
								if(args[3].equalsIgnoreCase("int") || args[3].equalsIgnoreCase("number")){
									int data;
									try {
										// This first parse only validates. Out-of-range input such
										// as 3000000000 also throws NumberFormatException and gets
										// Invalid_number.
										Integer.parseInt(args[4]);
									} catch(NumberFormatException e){
										sender.sendMessage(Ref.lang.getString("Invalid_number").replace(" .+a1 ", args[4]));
										return true;
									} catch(NullPointerException e){
										sender.sendMessage(Ref.lang.getString("Invalid_number").replace(" .+a1 ", args[4]));
										return true;
									}
									// Parsed a second time for the value, which the earlier try
									// already proved will succeed.
									data = Integer.parseInt(args[4]);
									pYml.set("Notes."+note+".read", Main.config.get("Default-note.read"));
									pYml.set("Notes."+note+".write", Main.config.get("Default-note.write"));
									pYml.set("Notes."+note+".def", Main.config.get("Default-note.def"));
									pYml.set("Notes."+note+".data", data);
									try {
										pYml.save(pFile);
									} catch (IOException e) {
										e.printStackTrace();
										sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
										return true;
									}
									sender.sendMessage(Ref.lang.getString("Add_added").replace(" .+a1 ", args[1]).replace(" .+a2 ", args[2]).replace(" .+a3 ", String.valueOf(data)));
									return true;
								} else if(args[3].equalsIgnoreCase("bool") || args[3].equalsIgnoreCase("toggle")){
									// IsBoolean.getBool returns null for text it does not accept
									// as a boolean; after that check the value is fetched again
									// and unboxed.
									if(IsBoolean.getBool(args[4]) == null){
										sender.sendMessage(Ref.lang.getString("Invalid_boolean").replace(" .+a1 ", args[4]));
										return true;
									} else {
										boolean data = IsBoolean.getBool(args[4]);
										pYml.set("Notes."+note+".read", Main.config.get("Default-note.read"));
										pYml.set("Notes."+note+".write", Main.config.get("Default-note.write"));
										pYml.set("Notes."+note+".def", Main.config.get("Default-note.def"));
										pYml.set("Notes."+note+".data", data);
										try {
											pYml.save(pFile);
										} catch (IOException e) {
											e.printStackTrace();
											sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
											return true;
										}
										sender.sendMessage(Ref.lang.getString("Add_added").replace(" .+a1 ", args[1]).replace(" .+a2 ", args[2]).replace(" .+a3 ", String.valueOf(data)));
										return true;
									}
								} else if(args[3].equalsIgnoreCase("String") || args[3].equalsIgnoreCase("phrase")){
									String data = "";
									// Each argument from index 4 on gets a leading space, and
									// substring(1) drops the first one. So hello world builds "
									// hello world" and is stored as "hello world", while the
									// message shows the unstripped text. args.length >= 5
									// guarantees at least one word.
									for(int i = 4; i<args.length; i++){
										data += " " + args[i];
									}
									pYml.set("Notes."+note+".read", Main.config.get("Default-note.read"));
									pYml.set("Notes."+note+".write", Main.config.get("Default-note.write"));
									pYml.set("Notes."+note+".def", Main.config.get("Default-note.def"));
									pYml.set("Notes."+note+".data", data.substring(1));
									try {
										pYml.save(pFile);
									} catch (IOException e) {
										e.printStackTrace();
										sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
										return true;
									}
									sender.sendMessage(Ref.lang.getString("Add_added").replace(" .+a1 ", args[1]).replace(" .+a2 ", args[2]).replace(" .+a3 ", data));
									return true;
								} else if(args[3].equalsIgnoreCase("List")){
									ArrayList<String> list = new ArrayList<String>();
									int index = 0;
									// A lone | starts the next item, and other words are joined
									// with spaces. a b | c gives [a b, c], a | | c gives [a, , c],
									// and a trailing | adds nothing.
									for(int i=4; i<args.length; i++){
										if(args[i].equals("|")){
											index++;
										} else {
											try{
												list.get(index);
											} catch (NullPointerException e){
												sender.sendMessage("§4An error occurred! Check logs for more infos...");
											} catch (IndexOutOfBoundsException e){
												// The first word of a new item pads the list with
												// empty slots up to its index, which the next lines
												// fill.
												while(list.size() <= index) list.add("");
											}
											// A freshly padded slot is empty, so the first word is
											// stored as is and later words are appended after a
											// space.
											if(list.get(index).isEmpty()){
												list.set(index, args[i]);
											} else {
												list.set(index, list.get(index) + " " + args[i]);
											}
										}
									}
									pYml.set("Notes."+note+".read", Main.config.get("Default-note.read"));
									pYml.set("Notes."+note+".write", Main.config.get("Default-note.write"));
									pYml.set("Notes."+note+".def", Main.config.get("Default-note.def"));
									pYml.set("Notes."+note+".data", list);
									try {
										pYml.save(pFile);
									} catch (IOException e) {
										e.printStackTrace();
										sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
										return true;
									}
									sender.sendMessage(Ref.lang.getString("Add_added").replace(" .+a1 ", args[1]).replace(" .+a2 ", args[2]).replace(" .+a3 ", String.valueOf(list)));
									return true;
								} else {
									sender.sendMessage(Ref.lang.getString("Wrong_note_type"));
									// Players get the hint through Tellraw along with a prefilled
									// /notes add command naming the four type words; other senders
									// get plain text.
									if(sender instanceof Player){
										Player player = (Player)sender;
										Tellraw.Message(player.getName(),
												Ref.lang.getString("Wrong_note_type2").replace(" .+a1 ", args[1]).replace(" .+a2 ", args[2]),
												"/notes add " + args[1] + " " + args[2] + " Number/Toggle/String/List",
												"§3Click to take command");
									} else {
										sender.sendMessage(Ref.lang.getString("Wrong_note_type2").replace(" .+a1 ", args[1]).replace(" .+a2 ", args[2]));
									}
									return true;
								}
							} else {
								// An existing note is left untouched and nothing is saved.
								sender.sendMessage(Ref.lang.getString("Add_note_exist").replace(" .+a1 ", args[1]).replace(" .+a2 ", args[2]));
							}
						} else {
							sender.sendMessage(Ref.lang.getString("Note_contains_dot"));
							return true;
						}
					} else {
						sender.sendMessage("§4/Notes Add <player> <note name> <note type> <...>");
					}
				} else {
					// Points the sender to /Notes Check for args[1], which creates the missing
					// player file.
					if(sender instanceof Player){
						Player player = (Player)sender;
						Tellraw.Message(player.getName(),
								Ref.lang.getString("No_note_file_created").replace(" .+a1 ", args[1]),
								"/Notes Check " + args[1],
								"§3Click to take command");
					} else {
						sender.sendMessage(Ref.lang.getString("No_note_file_created").replace(" .+a1 ", args[1]));
					}
				}
			} else {
				sender.sendMessage("§4/Notes Add <player> <note name> <note type> <...>");
			}
		} else {
			sender.sendMessage(Ref.lang.getString("No_permission"));
		}
		return true;
	}
	/**
	 * Same canonical-path check as in Check: pFile must sit directly in pFolder/Users, and an
	 * IOException counts as outside.
	 */
	private static boolean isInUsers(File pFolder, File pFile){
		try {
			File base = new File(pFolder, "Users").getCanonicalFile();
			return base.equals(pFile.getCanonicalFile().getParentFile());
		} catch (IOException e) {
			return false;
		}
	}
}
