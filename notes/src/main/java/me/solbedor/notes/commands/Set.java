/*
 * Handles /Notes Set <player> <note> <read|write|def> <value>, which changes one note inside a
 * player's YAML file in the plugin folder's Users directory. The command checks notes.set,
 * confines the file path, loads the YAML and confirms the note exists under Notes.<note>. It then
 * checks the sender's write level against the note's stored write permission before changing the
 * read permission, the write permission or the definition. Each change is saved straight back to
 * the same file and confirmed with a Ref.lang message in which & becomes the § colour sign. Every
 * path returns true, so usage errors are reported through messages and not through the return
 * value.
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
	
	public Set () {
	}
	
	/**
	 * args[0] is not read here; args[1] names the player file, args[2] the note, args[3] the
	 * field, and args[4] onward the new value.
	 */
	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder) {
		


		if (sender.hasPermission("notes.set")) {
			if (args.length >= 2) {
				String pName = args[1];
				// The player name goes straight into the path, so a name such as ../x would point
				// outside Users; isInsideFolder catches that before any read.
				File pFile = new File(pFolder + "/Users/" + pName + ".yml");
				// A file outside Users gets the same answer as a missing file: a clickable /Notes
				// Check suggestion for players and plain text for the console.
				if (!isInsideFolder(new File(pFolder + "/Users"), pFile) || !pFile.exists()) {
					if (sender instanceof Player) {
						Player player = (Player) sender;
						Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace("&", "§").replace(".@arg1", args[1]), "/Notes Check " + args[1], "§3Click to take command");
						return true;
					} else {
						sender.sendMessage(Ref.lang.getString("No_note_file_created").replace("&", "§").replace(".@arg1", args[1]));
						return true;
					}
				}

				YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
				//<player> <note> <"read/write"> <read/write permission> <text>
				if (args.length >= 3) {
					// Bukkit configuration paths use '.' as their separator, so a dot in the note
					// name would address a nested key instead of Notes.<note>.
					if (!args[2].contains(".")) {
						String note = args[2];
						if (pYml.contains("Notes." + note)) {

							if (args.length >= 4) {
								/* 
								 * Checking if the note's write permission is valid and if the sender's level is high enough
								 */

								try {
									// Only the last character of the stored write permission is
									// parsed (e.g. "personal.3" gives 3). This trial parse catches
									// a missing key (null) or a non-digit ending before pLvl
									// repeats the same parse.
									Integer.parseInt(pYml.getString("Notes." + note + ".write").substring(pYml.getString("Notes." + note + ".write").length() -1, pYml.getString("Notes." + note + ".write").length()));
								} catch (NumberFormatException e) {
									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
									sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&", "§"));
									return true;
								} catch (NullPointerException e) {
									Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
									sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&", "§"));
									return true;
								}

								int pLvl = Integer.parseInt(pYml.getString("Notes." + note + ".write").substring(pYml.getString("Notes." + note + ".write").length() -1, pYml.getString("Notes." + note + ".write").length()));
								// && binds tighter than ||, so the level test is (level >= pLvl
								// and pLvl > 0), and op or notes.* skips it. For example, a stored
								// write of personal.3 gives pLvl 3: a sender at level 2 is refused
								// and one at level 3 passes. A stored level of 0 lets only op or
								// notes.* through.
								if (PermissionsLevel.level(sender, "notes.write.") >= pLvl && pLvl > 0 || sender.isOp() || sender.hasPermission("notes.*")) {

									if (args[3].equalsIgnoreCase("read")) {

										if (args.length >= 5) {
											
											try {
												// This is the same last-character check as for the
												// stored permission: the new value must end in a
												// digit, so private.2 passes and private fails.
												Integer.parseInt(args[4].substring(args[4].length() -1, args[4].length()));
											} catch (NumberFormatException e) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_read_permission").replace("&", "§").replace(".@arg3", args[4]));
												return true;
											} catch (NullPointerException e) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_read_permission").replace("&", "§").replace(".@arg3", args[4]));
												return true;
											}

											// The value may only be an optional prefix plus that
											// one digit. The expected length starts at 1 for the
											// digit and adds 8 for private. and 7 for resume. when
											// they appear. For example, private.2 expects 9 and is
											// 9 long, so it is kept; privat.2 expects 1 but is 8
											// long, so it is refused.
											int readLength = 1;

											if (args[4].contains("private.")) {
												readLength = readLength + 8;
											}

											if (args[4].contains("resume.")) {
												readLength = readLength + 7;
											}

											if (readLength != args[4].length()) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_read_permission").replace("&", "§").replace(".@arg3", args[4]));
												return true;
											}

											pYml.set("Notes." + note + ".read", args[4]);

											try {
												pYml.save(pFile);
											} catch (IOException e) {
												e.printStackTrace();
												sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&", "§"));
												return true;
											}

											sender.sendMessage(Ref.lang.getString("Set_read_permission_settled").replace("&", "§").replace(".@arg1", pName).replace(".@arg2", note).replace(".@arg3", args[4]));
											return true;


										}

									} else if (args[3].equalsIgnoreCase("write")) {

										if (args.length >= 5) {
											
											try {
												Integer.parseInt(args[4].substring(args[4].length() -1, args[4].length()));
											} catch (NumberFormatException e) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_write_permission").replace("&", "§").replace(".@arg3", args[4]));
												return true;
											} catch (NullPointerException e) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_write_permission").replace("&", "§").replace(".@arg3", args[4]));
												return true;
											}

											// The same rule applies with the personal. prefix: 3
											// and personal.3 pass, while team.3 expects 1 but is 6
											// long and is refused.
											int writeLength = 1;

											if (args[4].contains("personal.")) {
												writeLength = writeLength + 9;
											}

											if (writeLength != args[4].length()) {
												sender.sendMessage(Ref.lang.getString("Set_invalid_write_permission").replace("&", "§").replace(".@arg3", args[4]));
												return true;
											}

											pYml.set("Notes." + note + ".write", args[4]);

											try {
												pYml.save(pFile);
											} catch (IOException e) {
												e.printStackTrace();
												sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&", "§"));
												return true;
											}

											sender.sendMessage(Ref.lang.getString("Set_write_permission_settled").replace("&", "§").replace(".@arg1", pName).replace(".@arg2", note).replace(".@arg3", args[4]));
											return true;

										}

									} else if (args[3].equalsIgnoreCase("def")) {

										if (args.length >= 5) {
											// The remaining words are joined with a space before
											// each one; substring(1) below drops that first space.
											String arg = new String();
											for (int i = 4; i < args.length; i++) {
												arg = arg + " " + args[i];
											}
											// Only senders with notes.color get & turned into
											// colour codes; for everyone else the text is stored
											// as typed.
											if (sender.hasPermission("notes.color")) {
												arg = arg.replace('&', '§');
											}

											pYml.set("Notes." + note + ".def", arg.substring(1));


											try {
												pYml.save(pFile);
											} catch (IOException e) {
												e.printStackTrace();
												sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&", "§"));
												return true;
											}

											sender.sendMessage(Ref.lang.getString("Set_definition_settled").replace("&", "§").replace(".@arg1", pName).replace(".@arg2", note).replace(".@arg3", arg.substring(1)));
											return true;

										}

									}
									// This is reached for an unknown field word, or for read or
									// write given without a value, and echoes the typed value
									// words back in a usage hint.
									String arg = "";
									for (int i = 4; i < args.length; i++) {
										arg = arg + " " + args[i];
									}
									if (sender instanceof Player) {
										Player player = (Player) sender;
										Tellraw.Message(player.getName(), "§4/Notes Set " + args[1] + " " + args[2] + " <read/write/def>" + arg, "/Notes Set " + args[1] + " " + args[2] + " read/write/def" + arg, "§3Click to take command");									
										return true;
									} else {
										sender.sendMessage("§4/Notes Set " + args[1] + " " + args[2] + " <read/write/def>" + arg);
										return true;
									}
								}
								// This is reached when the write-level check fails; the reply
								// reuses the Note_not_found message.
								sender.sendMessage(Ref.lang.getString("Note_not_found").replace("&", "§"));
								return true;
							} else {
								if (sender instanceof Player) {
									Player player = (Player) sender;
									Tellraw.Message(player.getName(), "§4/Notes Set " + args[1] + " " + args[2] + " <read/write/def> <...>", "/Notes Set " + args[1] + " " + args[2] + " read/write/def", "§3Click to take command");									
									return true;
								} else {
									sender.sendMessage("§4/Notes Set " + args[1] + " " + args[2] + " <read/write/def> <...>");
									return true;
								}
							}
						} else {
							sender.sendMessage(Ref.lang.getString("Note_not_found").replace("&", "§"));
							return true;
						}
					} else {
						sender.sendMessage(Ref.lang.getString("Note_contains_dot").replace("&", "§"));
						return true;
					}
				}
			}
			// This is reached when fewer than three arguments were given.
			sender.sendMessage("§4/Notes Set <player> <note> <read/write/def> <...>");

		} else {
			sender.sendMessage(Ref.lang.getString("No_permission").replace("&", "§"));
		}
		return true;
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. The trailing separator keeps
	 * a sibling folder such as Users2 from matching Users. Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
