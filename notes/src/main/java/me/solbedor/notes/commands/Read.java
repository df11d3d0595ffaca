/*
 * Handles the read subcommand: after checking notes.read, it shows one note either from the
 * sender's own file under Users, when the target is "me" or the sender's name, or from the file of
 * each name Conv.toArray yields from the target argument. Each note is a YAML section
 * Notes.<note>. The last character of its read string is the required level, def is printed with
 * the name, and data is either a single value or a list shown in pages of List-index entries.
 * command handles the own-file branch inline and passes every other target to Readnote, which
 * repeats the same level check, output and paging for one file.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.solbedor.notes.Ref;
import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.Conv;
import me.solbedor.notes.tools.PermissionsLevel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Read {

	/**
	 * Always returns true, so every outcome, including bad usage, is reported by a message rather
	 * than by the command framework; args[1] may be overwritten with the sender's name.
	 */
	public static boolean command(CommandSender sender,Command cmd,String label, String[] args, File pFolder) {

		YamlConfiguration meYml;
		File meFile;
		// Stays 1 unless a later argument parses to a number; anything below 1 is clamped back to
		// 1.
		int page = 1;

		if(sender.hasPermission("notes.read")){
			if(args.length >= 2){
				// Own-file branch needs a note argument too; "me" with no note falls through both
				// branches to the usage line at the end.
				if(!args[1].isEmpty() && (args[1].equalsIgnoreCase("me") || args[1].equalsIgnoreCase(sender.getName())) && args.length >= 3) {
					// Note names become part of the YAML path Notes.<note>.data, so a dot would
					// address a nested key instead of the named note.
					if(!args[2].contains(".")){
						if(sender instanceof Player){
							Player player = (Player) sender;
							String note = args[2];
							// Pins the target to the sender's exact name, so both "me" and a
							// differently cased own name load the same file and appear that way in
							// the console log.
							args[1] = player.getName();
							meFile = new File(pFolder+"/Users/"+args[1]+".yml");
							if(meFile.exists()) {
								meYml = YamlConfiguration.loadConfiguration(meFile);
								if(meYml.contains("Notes."+note+".data")) {
									try {
										// Trial parse of the read string's last character: a
										// non-digit ends the command with a console line, and a
										// missing read value makes getString return null, which
										// lands in the NullPointerException handler; only after
										// this passes is the level parsed again for use.
										Integer.parseInt(meYml.getString("Notes."+note+".read").substring(meYml.getString("Notes."+note+".read").length()-1, meYml.getString("Notes."+note+".read").length()));
									}catch (NumberFormatException ex) {
										Ref.console.sendMessage("§7[§3Notes§7] §c"+args[1]+".yml in note \"§c"+note+"§4\" §chas error in permission(s).");
										sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&","§"));
										return true;
									}
									catch (NullPointerException npe) {
										Ref.console.sendMessage("§7[§3Notes§7] §c"+args[1]+".yml in note \"§c"+note+"§4\" §chas error in permission(s).");
										sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&","§"));
										return true;
									}
									// For example, a read string ending in "3" requires notes.read
									// level 3 or higher.
									int pLvl = Integer.parseInt(meYml.getString("Notes."+note+".read").substring(meYml.getString("Notes."+note+".read").length()-1, meYml.getString("Notes."+note+".read").length()));
									// Denial is shown as note-not-found, so it does not reveal
									// that the note exists; ops, notes.* holders and any note
									// whose read string contains "private." pass regardless of
									// level.
									if((PermissionsLevel.level(player,"notes.read.")<pLvl && !player.isOp() && !sender.hasPermission("notes.*")) && !meYml.getString("Notes."+note+".read").contains("private.")){
										player.sendMessage(Ref.lang.getString("Note_not_found").replace("&","§"));
									}else{
										// Boolean, int and string data produce the same three
										// lines, with the value inserted through getString.
										if(meYml.isBoolean("Notes."+note+".data")){
											player.sendMessage(Ref.lang.getString("Read_me_note").replace("&","§"));
											player.sendMessage(Ref.lang.getString("Read_note_name").replace("&","§").replace(".@arg2",note).replace(".@arg3",meYml.getString("Notes."+note+".def")));
											player.sendMessage(Ref.lang.getString("Read_format").replace('&', '§').replace(".@arg4", meYml.getString("Notes."+note+".data")));
											return true;
										}
										if(meYml.isInt("Notes."+note+".data")){
											player.sendMessage(Ref.lang.getString("Read_me_note").replace("&","§"));
											player.sendMessage(Ref.lang.getString("Read_note_name").replace("&","§").replace(".@arg2",note).replace(".@arg3",meYml.getString("Notes."+note+".def")));
											player.sendMessage(Ref.lang.getString("Read_format").replace('&', '§').replace(".@arg4", meYml.getString("Notes."+note+".data")));
											return true;
										}
										if(meYml.isString("Notes."+note+".data")){
											player.sendMessage(Ref.lang.getString("Read_me_note").replace("&","§"));
											player.sendMessage(Ref.lang.getString("Read_note_name").replace("&","§").replace(".@arg2",note).replace(".@arg3",meYml.getString("Notes."+note+".def")));
											player.sendMessage(Ref.lang.getString("Read_format").replace('&', '§').replace(".@arg4", meYml.getString("Notes."+note+".data")));
											return true;
										}
										// List data is paged; data of any other type prints
										// nothing and the method returns at the end of the
										// own-file branch.
										if(meYml.isList("Notes."+note+".data")){
											if(args.length >= 4) {
												try {
													page = Integer.parseInt(args[3]);
												}catch(NumberFormatException nfe) {}
												catch(NullPointerException npe) {}
												// A failed parse leaves page at 1; zero or negative
												// pages become 1.
												if(page <1) {
													page = 1;
												}
											}
											player.sendMessage(Ref.lang.getString("Read_me_note").replace("&","§"));
											int missing = 0;
											// Page count rounds up: 25 entries with List-index 10
											// give ceil(2.5) = 3 pages.
											int pages = (int) Math.ceil(((double)meYml.getList("Notes."+note+".data").size())/((double)Ref.config.getInt("List-index")));
											sender.sendMessage(Ref.lang.getString("Read_list_note_name").replace("&", "§").replace(".@arg2",note).replace(".@arg3",meYml.getString("Notes."+note+".def")).replace(".@arg5", String.valueOf(page)).replace(".@arg6", String.valueOf(pages)));
											// Covers indexes (page-1)*List-index up to
											// page*List-index-1, e.g. page 2 of 10 covers 10 to 19.
											for(int ii = (0+((Ref.config.getInt("List-index")*page))-Ref.config.getInt("List-index"));ii<Ref.config.getInt("List-index")*page;++ii) {
												// An index past the end throws and is counted as
												// missing instead of ending the loop, so a short
												// last page just prints fewer lines.
												try {
													sender.sendMessage(Ref.lang.getString("Read_format_list").replace('&', '§').replace(".@arg4", meYml.getStringList("Notes."+note+".data").get(ii)));
												} catch (IndexOutOfBoundsException ex) {
													missing++;
												} catch (NullPointerException ex) {
													missing++;
												}
											}
											// Only a page with no entries at all triggers the
											// limit message: with 25 entries and List-index 10,
											// page 4 covers 30 to 39, all ten are missing, and the
											// sender is told there are 3 pages.
											if(missing == Ref.config.getInt("List-index")) {
												sender.sendMessage(Ref.lang.getString("Page_limit").replace("&","§").replace(".@arg1", String.valueOf(pages)));
											}
											return true;

										}

									}
								}
								else {
									player.sendMessage(Ref.lang.getString("Note_not_found").replace("&","§"));
								}
							}
							else {

								// No file for the sender: a clickable chat line that runs /Notes
								// Check for the player; the first placeholder match becomes "You"
								// and any later ones the player's name.
								Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace("&","§").replaceFirst(".@arg1", "You").replace(".@arg1", player.getName()), "/Notes Check "+player.getName(), "§3Click to take command");
								return true;
							}
						}
						else {
							// Only reached when a non-player used "me" or its own name; console
							// must name a player explicitly.
							sender.sendMessage("§4This command can only be used by Players. §cUse §5/Notes read <Player> <note>");
						}
					}
					else {
						sender.sendMessage(Ref.lang.getString("Note_contains_dot").replace("&","§"));
					}
					return true;	
				}
				// Any other target: each name is read independently, so a missing file or hidden
				// note for one name only affects that name's lines.
				if(!args[1].isEmpty() && args.length >= 3) {
					if(!args[2].contains(".")){
						if(args.length >= 4) {
							try {
								page = Integer.parseInt(args[3]);
							}catch(NumberFormatException nfe) {}
							catch(NullPointerException npe) {}
						}
						if(page <1) {
							page = 1;
						}
						// Every name gets the same note and page number.
						ArrayList<String> Players = Conv.toArray(args[1]);

						for(String playerName : Players){
							Readnote(sender,playerName,args[2],page,pFolder);
						}

						return true;
					}
					sender.sendMessage(Ref.lang.getString("Note_contains_dot").replace("&","§"));
					return true;
				}
			}
			sender.sendMessage("§4/Notes Read <me/player,player> <Note> [Page]");
		}else {
			sender.sendMessage(Ref.lang.getString("No_permission").replace("&","§"));
		}
		return true;
	}

	/**
	 * Resolves both paths canonically, folding away "." and ".." segments, then requires the file
	 * to sit inside pFolder/Users. The appended separator stops a sibling such as UsersOld from
	 * matching by prefix, and any IOException counts as outside.
	 */
	private static boolean isInUsersFolder(File pFolder, File file) {
		try {
			String base = new File(pFolder, "Users").getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Shows one note from one named user's file. The file is read only when it exists and passes
	 * isInUsersFolder, so a name resolving outside Users is reported like a missing file. Unlike
	 * the own-file branch, no "private." bypass applies: only the level, op status or notes.*
	 * grant access.
	 */
	private static void Readnote(CommandSender sender, String name, String note, int page, File pFolder) {
		File meFile = new File(pFolder+"/Users/"+name+".yml");
		YamlConfiguration meYml;

		if(meFile.exists() && isInUsersFolder(pFolder, meFile)) {
			meYml = YamlConfiguration.loadConfiguration(meFile);
			if(meYml.contains("Notes."+note+".data")) {
				try {
					Integer.parseInt(meYml.getString("Notes."+note+".read").substring(meYml.getString("Notes."+note+".read").length()-1, meYml.getString("Notes."+note+".read").length()));
				}catch (NumberFormatException ex) {
					Ref.console.sendMessage("§7[§3Notes§7] §c"+name+".yml in note \"§c"+note+"§4\" §chas error in permission(s).");
					sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&","§"));
					return;
				}
				catch (NullPointerException npe) {
					Ref.console.sendMessage("§7[§3Notes§7] §c"+name+".yml in note \"§c"+note+"§4\" §chas error in permission(s).");
					sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&","§"));
					return;
				}
				int pLvl = Integer.parseInt(meYml.getString("Notes."+note+".read").substring(meYml.getString("Notes."+note+".read").length()-1, meYml.getString("Notes."+note+".read").length()));
				if(PermissionsLevel.level(sender,"notes.read.")<pLvl && !sender.isOp() && !sender.hasPermission("notes.*")){
					sender.sendMessage(Ref.lang.getString("Note_not_found").replace("&","§"));
				}else{
					if(meYml.isBoolean("Notes."+note+".data")){
						sender.sendMessage(Ref.lang.getString("Read_note").replace("&", "§").replace(".@arg1",name));
						sender.sendMessage(Ref.lang.getString("Read_note_name").replace("&","§").replace(".@arg2",note).replace(".@arg3",meYml.getString("Notes."+note+".def")));
						sender.sendMessage(Ref.lang.getString("Read_format").replace('&', '§').replace(".@arg4", meYml.getString("Notes."+note+".data")));
						return;
					}
					if(meYml.isInt("Notes."+note+".data")){
						sender.sendMessage(Ref.lang.getString("Read_note").replace("&", "§").replace(".@arg1",name));
						sender.sendMessage(Ref.lang.getString("Read_note_name").replace("&","§").replace(".@arg2",note).replace(".@arg3",meYml.getString("Notes."+note+".def")));
						sender.sendMessage(Ref.lang.getString("Read_format").replace('&', '§').replace(".@arg4", meYml.getString("Notes."+note+".data")));
						return;
					}
					if(meYml.isString("Notes."+note+".data")){
						sender.sendMessage(Ref.lang.getString("Read_note").replace("&", "§").replace(".@arg1",name));
						sender.sendMessage(Ref.lang.getString("Read_note_name").replace("&","§").replace(".@arg2",note).replace(".@arg3",meYml.getString("Notes."+note+".def")));
						sender.sendMessage(Ref.lang.getString("Read_format").replace('&', '§').replace(".@arg4", meYml.getString("Notes."+note+".data")));
						return;
					}
					if(meYml.isList("Notes."+note+".data")){
						// Same paging rules as the own-file branch; page arrives from command
						// already clamped to at least 1.
						sender.sendMessage(Ref.lang.getString("Read_note").replace("&", "§").replace(".@arg1",name));
						int missing = 0;
						int pages = (int) Math.ceil(((double)meYml.getList("Notes."+note+".data").size())/((double)Ref.config.getInt("List-index")));
						sender.sendMessage(Ref.lang.getString("Read_list_note_name").replace("&", "§").replace(".@arg2",note).replace(".@arg3",meYml.getString("Notes."+note+".def")).replace(".@arg5", String.valueOf(page)).replace(".@arg6", String.valueOf(pages)));
						for(int i = (0+((Ref.config.getInt("List-index")*page))-Ref.config.getInt("List-index"));i<Ref.config.getInt("List-index")*page;++i) {
							try {
								sender.sendMessage(Ref.lang.getString("Read_format_list").replace('&', '§').replace(".@arg4", meYml.getStringList("Notes."+note+".data").get(i)));
							} catch (IndexOutOfBoundsException ex) {
								missing++;
							} catch (NullPointerException ex) {
								missing++;
							}
						}
						if(missing == Ref.config.getInt("List-index")) {
							sender.sendMessage(Ref.lang.getString("Page_limit").replace("&","§").replace(".@arg1", String.valueOf(pages)));
						}
						return;
					}
				}
			}
			else {
				sender.sendMessage(Ref.lang.getString("Note_not_found").replace("&","§"));
			}
		}
		else {
			// A player gets a clickable prompt running /Notes Check for that name; any other
			// sender gets the plain text.
			if(sender instanceof Player){
				Player player = (Player) sender;
				Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace("&","§").replace(".@arg1", name), "/Notes Check "+name, "§3Click to take command");
			}
			else {
				sender.sendMessage(Ref.lang.getString("No_note_file_created").replace("&","§").replace(".@arg1", name));
			}
		}
	}
}
