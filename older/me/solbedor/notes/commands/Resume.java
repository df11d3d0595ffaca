/*
 * Lists the notes in a player's YAML file under the Users folder that the sender may read in
 * resume form, for /Notes Resume <me/player> [page]. The target file comes from the name argument.
 * When that argument is "me" or matches the sender, the sender's own file is used instead and the
 * request is marked as self. Each note's read string ends in a digit level. A note is shown when
 * its read string contains "resume." and either the sender's read level reaches that digit, or the
 * note is private and the request is self. List values are paged using the List-index-resume
 * setting, while other values are printed whole.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.solbedor.notes.Main;
import me.solbedor.notes.Ref;
import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.PermissionsLevel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Resume {
	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder) {
		ArrayList<String> sNotes = new ArrayList<String>(); //Stock all the player's notes
		ArrayList<String> Notes = new ArrayList<String>(); //Stock all the notes readable
		boolean isSelf = false;
		
		int page = 1;
		
		if(sender.hasPermission("notes.resume")) {
			if(!(args.length<2)) {
				//Check if there is a third argument
				if(!(args.length<3)) {
					//If the page is not an integer, keep the first page
					try {
						// A non-numeric page keeps the default of 1; values below 1 are raised to
						// 1 on the next line.
						page = Integer.parseInt(args[2]);
					} catch (NumberFormatException | NullPointerException ex) {}
					
					if(page<1) page = 1;
					
				}
				
				
				File pFile = new File(pFolder + "/Users/" + args[1] + ".yml");
				
				// From here on args[1] holds "you", so every later message that inserts args[1]
				// shows "you" instead of the typed name.
				if(args[1].equalsIgnoreCase("me") || args[1].equalsIgnoreCase(sender.getName())) {
					if(!(sender instanceof Player)) {
						sender.sendMessage("§4This command can only be used by Players. §4Use §5/Notes write <Player> <note> <value/string>");
						return true;
					}
					args[1] = "you";
					pFile = new File(pFolder + "/Users/" + sender.getName() + ".yml");
					isSelf = true;
				}
				// isInFolder turns away names whose canonical path leaves the Users folder, such
				// as ones containing "../"; those fall through to the no-file reply below.
				if(pFile.exists() && isInFolder(new File(pFolder + "/Users"), pFile)) {
					YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
					
					//Load all info in note file 
					java.util.Set<String> pNotes = ((MemorySection)pYml.get("Notes")).getKeys(false);
					
					//To manipulate Sets
					for(int i=0;i<pNotes.size();i++) {
						// The key set is copied into a list so each note name can be fetched by
						// index in the loops below.
						sNotes.add(pNotes.toArray()[i].toString());
					}
					
					// This sender level is compared against each note's own level in the loop
					// below.
					int sLvl = PermissionsLevel.level(sender, "notes.read.");
					int pLvl = 9;
					
					//Stock all the note that player can reead
					for(int i=0;i<sNotes.size();i++) {
						try {
							// The level is the last character of the read string, so
							// "resume.private.3" gives 3. A non-digit ending or a missing read
							// entry stops the whole command after logging the file and note name.
							pLvl = Integer.parseInt(pYml.getString("Notes." + sNotes.get(i) + ".read").substring((pYml.getString("Notes." + sNotes.get(i) + ".read").length()-1), pYml.getString("Notes." + sNotes.get(i) + ".read").length()));
						} catch(NumberFormatException ex) {
							Ref.console.sendMessage("§7[§3Notes§7] §c" + pFile.getName() + " in note \"§c" + sNotes.get(i) + "§4\" §chas error in permission(s).");
							sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
							return true;
						} catch(NullPointerException ex) {
							Ref.console.sendMessage("§7[§3Notes§7] §c" + pFile.getName() + " in note \"§c" + sNotes.get(i) + "§4\" §chas error in permission(s).");
							sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
							return true;
						}
						// "resume." is required in every case; beyond that, either the sender's
						// level is at least the note's, or the note is "private." and the sender
						// is reading their own file.
						if(((sLvl >= pLvl) || ((pYml.getString("Notes." + sNotes.get(i) + ".read").contains("private.")) && (isSelf))) && (pYml.getString("Notes." + sNotes.get(i) + ".read").contains("resume."))) {
							Notes.add(sNotes.get(i));
						}
					}
					
					if(Notes.size() != 0) {
						sender.sendMessage(Ref.lang.getString("Resume_note").replace(" .+a1 ", args[1]));
						for(int i=0;i<Notes.size();i++) {
							if(pYml.isList("Notes." + Notes.get(i) + ".data")) {
								//Security for index
								int missing = 0;
								
								// The page count rounds up: 7 entries with List-index-resume 5
								// give 2 pages.
								int pages = (int) Math.ceil((pYml.getList("Notes." + Notes.get(i) + ".data").size())/((double)Main.config.getInt("List-index-resume")));
								
								sender.sendMessage(Ref.lang.getString("Read_list_note_name").replace(" .+a2 ", Notes.get(i)).replace(" .+a3 ", pYml.getString("Notes." + Notes.get(i) + ".def")).replace(" .+a4 ", String.valueOf(page)).replace(" .+a5 ", String.valueOf(pages)));
								// Shows indices per*(page-1) through per*page-1. With 5 per page,
								// page 2 covers 5..9, and for 7 entries indices 7, 8 and 9 count
								// as missing.
								for(int index=0+Main.config.getInt("List-index-resume")*page-Main.config.getInt("List-index-resume");index<Main.config.getInt("List-index-resume")*page;index++) {
									
									try {
										sender.sendMessage("§7- §3" + pYml.getList("Notes." + Notes.get(i) + ".data").get(index));
									} catch (IndexOutOfBoundsException ex) {
										missing++;
									} catch (NullPointerException ex) {
										missing++;
									}
								}
								// When every slot on the page was missing, the page lies past the
								// end, so the last page number is reported. The same page number
								// is applied to each list note in turn.
								if(missing==Main.config.getInt("List-index-resume")) {
									sender.sendMessage(Ref.lang.getString("Page_limit").replace(" .+a1 ", String.valueOf(pages)));
								}
							} else {
								sender.sendMessage(Ref.lang.getString("Read_note_name").replace(" .+a2 ", Notes.get(i)).replace(" .+a3 ", pYml.getString("Notes." + Notes.get(i) + ".def")));
								//Write the value of the note
								sender.sendMessage("§3" + pYml.get("Notes." + Notes.get(i) + ".data"));
							}
							// A blank line separates notes but is not printed after the last one.
							if(!(i>=Notes.size()-1)) {
								sender.sendMessage("");
							}
						}
						return true;
					} else {
						// Capitalised because this name starts the no-resume sentence.
						if(args[1].equals("you")) {
							args[1] = "You";
						}
						sender.sendMessage(Ref.lang.getString("Resume_no_resume").replace(" .+a1 ", args[1]));
						return true;
					}
				}
				if(sender instanceof Player) {
					Player player = (Player)sender;
					// A player gets a Tellraw message carrying a /Notes Check command for the same
					// name, while a console gets the plain text.
					Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace(" .+a1 ", args[1]), "/Notes Check " + args[1], "§3Click to take command");
					return true;
				} else {
					sender.sendMessage(Ref.lang.getString("No_note_file_created").replace(" .+a1 ", args[1]));
					return true;
				}
			} else {
				sender.sendMessage("§4/Notes Resume <me/player>");
			}
		} else {
			sender.sendMessage(Ref.lang.getString("No_permission"));
		}
		return true;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test, and Path.startsWith
	 * matches whole name elements, so a folder named "Users2" is not counted as inside "Users". An
	 * IOException counts as outside.
	 */
	private static boolean isInFolder(File base, File file) {
		try {
			return file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
		} catch (IOException ex) {
			return false;
		}
	}
}
