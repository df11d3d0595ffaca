/*
 * Implements the Notes check subcommand, which repairs YAML note files so that each note has read,
 * write, def and data fields. args[1] picks the target. "default" repairs Default.yml through
 * checkDefault. "all" repairs Default.yml, then hands each .yml file in Users to CheckAll.check.
 * Any other value repairs or creates Users/<args[1]>.yml, using Default.yml as the reference. The
 * static fields hold working state for command and checkDefault, and each run reloads dNotes
 * before reading it.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import me.solbedor.notes.Ref;
import me.solbedor.notes.tools.CheckList;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.YamlConfiguration;

public class Check {
	/**
	 * These are the top-level note names (getKeys(false)) of Default.yml and of the checked player
	 * file. They are static, so they outlive a call, and every run reassigns them before use.
	 */
	private static Set<String> dNotes, pNotes;
	/**
	 * Holds CheckList.checkNotes' result for the current note; bits 0 to 3 select which fields get
	 * reset.
	 */
	private static byte flags;
	private static boolean found;
	/**
	 * Always returns true, so every outcome reaches the sender as a message. Ref.lang texts pass
	 * through String.replace, which swaps the literal placeholder " .+a1 " (its spaces included)
	 * for the player name; no regex is involved.
	 */
	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder){
		if(sender.hasPermission("notes.check")){
		if(args.length >= 2){
			if(args[1].equalsIgnoreCase("default")){
				if(sender.hasPermission("notes.check.default")){
					// checkDefault returns false when Default.yml needed no repair, and only then
					// is Check_default sent; a repair sends its own message.
					if(!checkDefault(sender, pFolder)){
						sender.sendMessage(Ref.lang.getString("Check_default"));
					}
					return true;
				} else {
					sender.sendMessage(Ref.lang.getString("No_permission"));
					return true;
				}
			} else if (args[1].equalsIgnoreCase("all")){
				if(sender.hasPermission("notes.check.all")){
					checkDefault(sender, pFolder);
					// Only regular files in Users are taken; subdirectories are skipped.
					File[] userFiles = new File(pFolder + "/Users").listFiles();
					ArrayList<String> names = new ArrayList<String>();
					for (File file : userFiles) {
					    if (file.isFile()) {
					        names.add(file.getName());
					    }
					}
					String name = "";
					for(int i=0; i<names.size(); i++){
						if(names.get(i).endsWith(".yml")){
							// Strips the four-character extension, so Steve.yml is checked as
							// Steve; other files are reported by name and skipped.
							name = names.get(i).substring(0, names.get(i).length() - 4);
							CheckAll.check(sender, args, pFolder, name);
						} else {
							sender.sendMessage(Ref.lang.getString("Check_wrong_file").replace(" .+a1 ", names.get(i)));
						}
					}
					sender.sendMessage(Ref.lang.getString("Check_all_player_checked"));
					return true;
				} else {
					sender.sendMessage(Ref.lang.getString("No_permission"));
					return true;
				}
			}
			//Check Specified user
			else if(sender.hasPermission("notes.check") || sender.hasPermission("notes.*")){
				// The file name comes straight from args[1], so isInUsers checks its canonical
				// parent. A name like ../Default resolves to pFolder/Default.yml and is answered
				// with the never-played message.
				File pFile = new File(pFolder + "/Users/" + args[1] + ".yml");
				File dFile = new File(pFolder + "/Default.yml");
				if(!isInUsers(pFolder, pFile)){
					sender.sendMessage(Ref.lang.getString("Check_has_never_played").replace(" .+a1 ", args[1]));
					return true;
				}
				// pChanged marks fields reset from config, dChanged marks fields copied from
				// Default.yml, and missing marks whole notes added. Together they drive the
				// messages and the single save below.
				boolean pChanged = false, dChanged = false, dataBad = false, missing = false;
				if(pFile.exists()){
					//getting configs
					YamlConfiguration dYml = YamlConfiguration.loadConfiguration(dFile);
					YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
					//getting all notes
					dNotes = ((MemorySection) dYml.get("Notes")).getKeys(false);
					pNotes = ((MemorySection) pYml.get("Notes")).getKeys(false);
					//repair incomplete notes; bit n of flags marks field n (read, write, def, data) for reset
					for(int i = 0; i<pNotes.size(); i++){
						flags = CheckList.checkNotes((String) pNotes.toArray()[i], pYml);
						// Multiplying by 2^7 and narrowing to byte leaves only the lowest bit of
						// the value, in the sign position. For flags 5 (0101), 5*128=640=0x280
						// narrows to -128, so read is reset. 5/2=2 gives 256, which narrows to 0,
						// so write is kept. 5/4=1 resets def, and 5/8=0 keeps data.
						if((byte) (flags * Math.pow(2, 7)) == Byte.MIN_VALUE){
							// When CheckList.check reports the note among the default notes, the
							// field is copied from Default.yml (dChanged). Otherwise it falls back
							// to the Default-note config value (pChanged).
							if(CheckList.check((String) pNotes.toArray()[i], dNotes)){
								pYml.set("Notes." + pNotes.toArray()[i] + ".read", dYml.get("Notes." + pNotes.toArray()[i] + ".read"));
								dChanged = true;
							} else {
								pYml.set("Notes." + pNotes.toArray()[i] + ".read", Ref.config.get("Default-note.read"));
								pChanged = true;
							}
						}
						if((byte) ((flags/2) * Math.pow(2, 7)) == Byte.MIN_VALUE){
							if(CheckList.check((String) pNotes.toArray()[i], dNotes)){
								pYml.set("Notes." + pNotes.toArray()[i] + ".write", dYml.get("Notes." + pNotes.toArray()[i] + ".write"));
								dChanged = true;
							} else {
								pYml.set("Notes." + pNotes.toArray()[i] + ".write", Ref.config.get("Default-note.write"));
								pChanged = true;
							}
						}
						if((byte) ((flags/4) * Math.pow(2, 7)) == Byte.MIN_VALUE){
							if(CheckList.check((String) pNotes.toArray()[i], dNotes)){
								pYml.set("Notes." + pNotes.toArray()[i] + ".def", dYml.get("Notes." + pNotes.toArray()[i] + ".def"));
								dChanged = true;
							} else {
								pYml.set("Notes." + pNotes.toArray()[i] + ".def", Ref.config.get("Default-note.def"));
								pChanged = true;
							}
						}
						if((byte) ((flags/8) * Math.pow(2, 7)) == Byte.MIN_VALUE){
							if(CheckList.check((String) pNotes.toArray()[i], dNotes)){
								pYml.set("Notes." + pNotes.toArray()[i] + ".data", dYml.get("Notes." + pNotes.toArray()[i] + ".data"));
								dChanged = true;
							} else {
								// With no default note to copy from, data is removed, since
								// setting a path to null deletes it in a Bukkit configuration.
								pYml.set("Notes." + pNotes.toArray()[i] + ".data", null);
								pChanged = true;
							}
						}
					}
					// set missing notes
					for(int i = 0; i<dNotes.size(); i++){
						// Each default note that CheckList.check does not report in the player's
						// keys is copied over whole, all four fields from Default.yml.
						found = CheckList.check((String) dNotes.toArray()[i], pNotes);
						if(!found){
							pYml.set("Notes." + dNotes.toArray()[i] + ".read", dYml.get("Notes." + dNotes.toArray()[i] + ".read"));
							pYml.set("Notes." + dNotes.toArray()[i] + ".write", dYml.get("Notes." + dNotes.toArray()[i] + ".write"));
							pYml.set("Notes." + dNotes.toArray()[i] + ".def", dYml.get("Notes." + dNotes.toArray()[i] + ".def"));
							pYml.set("Notes." + dNotes.toArray()[i] + ".data", dYml.get("Notes." + dNotes.toArray()[i] + ".data"));
							missing = true;
						}
					}
					// Only the first flagged branch writes the file. If that save throws, needSave
					// stays true and the next flagged branch tries again, and a still-true
					// needSave at the end sends Failled_check_logs. Example: with pChanged and
					// missing both set and the first save succeeding, the sender gets two messages
					// and the file is written once.
					boolean needSave = true;
					//send messages
					if(pChanged){
						sender.sendMessage(Ref.lang.getString("Check_incorrect_note").replace(" .+a1 ", args[1]));
						if(needSave){
							try {
								pYml.save(pFile);
								needSave=false;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if(dataBad){
						sender.sendMessage(Ref.lang.getString("Check_incorrect_data_note").replace(" .+a1 ", args[1]));
						if(needSave){
							try {
								pYml.save(pFile);
								needSave=false;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if(missing){
						sender.sendMessage(Ref.lang.getString("Check_missing_note").replace(" .+a1 ", args[1]));
						if(needSave){
							try {
								pYml.save(pFile);
								needSave=false;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if(dChanged){
						sender.sendMessage(Ref.lang.getString("Check_incomplete_dnote").replace(" .+a1 ", args[1]));
						if(needSave){
							try {
								pYml.save(pFile);
								needSave=false;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if(needSave && (pChanged || missing || dChanged)){
						sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
					}
					if(!pChanged && !missing && !dChanged){
						sender.sendMessage(Ref.lang.getString("Check_no_error_found").replace(" .+a1 ", args[1]));
					}
					return true;
				}
				//Creating file
				else {
					boolean found = false;
					try {
						// Bukkit.getPlayer returns null when no online player matches, so this
						// call throws NullPointerException, which is turned into the never-played
						// message.
						Bukkit.getPlayer(args[1]).hasPlayedBefore();
						found = true;
					} catch(NullPointerException e){
						sender.sendMessage(Ref.lang.getString("Check_has_never_played").replace(" .+a1 ", args[1]));
						found = false;
					}
					if(found && Bukkit.getPlayer(args[1]).hasPlayedBefore()){
						// The new file starts as a copy of Default.yml's contents, plus Name and,
						// when use-UUID is set, the UUID string. It is saved under the args[1]
						// name, while Name holds the player's getName().
						YamlConfiguration pYml = YamlConfiguration.loadConfiguration(dFile);
						pYml.set("Name", Bukkit.getPlayer(args[1]).getName());
						if(Ref.config.getBoolean("use-UUID")){
							pYml.set("UUID", Bukkit.getPlayer(args[1]).getUniqueId().toString());
						}
						try {
							pYml.save(pFile);
						} catch (IOException e) {
							e.printStackTrace();
							sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
							return true;
						}
						sender.sendMessage(Ref.lang.getString("Check_note_file_created").replace(" .+a1 ", args[1]));
					}
				}
			}
		} else {
			// Fewer than two arguments get the usage line.
			sender.sendMessage("§4/Notes Check <player/Default/all>");
		}
		} else {
			sender.sendMessage(Ref.lang.getString("No_permission"));
		}
		return true;
	}
	//Check default-note file
	public static boolean checkDefault(CommandSender sender, File pFolder){
		boolean changed = false;
		File dFile = new File(pFolder + "/Default.yml");
		YamlConfiguration dYml = YamlConfiguration.loadConfiguration(dFile);
		dNotes = ((MemorySection) dYml.get("Notes")).getKeys(false);
		for(int i = 0; i<dNotes.size(); i++){
			flags = CheckList.checkNotes((String) dNotes.toArray()[i], dYml);
			if((byte) (flags * Math.pow(2, 7)) == Byte.MIN_VALUE){
				// The fallbacks are the Default-note config values, as when repairing player files.
				dYml.set("Notes." + dNotes.toArray()[i] + ".read", Ref.config.get("Default-note.read"));
				changed = true;
			}
			if((byte) ((flags/2) * Math.pow(2, 7)) == Byte.MIN_VALUE){
				dYml.set("Notes." + dNotes.toArray()[i] + ".write", Ref.config.get("Default-note.write"));
				changed = true;
			}
			if((byte) ((flags/4) * Math.pow(2, 7)) == Byte.MIN_VALUE){
				dYml.set("Notes." + dNotes.toArray()[i] + ".def", Ref.config.get("Default-note.def"));
				changed = true;
			}
			if((byte) ((flags/8) * Math.pow(2, 7)) == Byte.MIN_VALUE){
				// A broken data field is deleted rather than given a default.
				dYml.set("Notes." + dNotes.toArray()[i] + ".data", null);
				changed = true;
			}
		}
		if(changed){
			sender.sendMessage(Ref.lang.getString("Check_incorrect_default_note"));
			try {
				dYml.save(dFile);
			} catch (IOException e) {
				e.printStackTrace();
				sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
			}
			// Returns true only when something was repaired and reported, a failed save included.
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Compares canonical paths, so .. segments and links are resolved before checking that pFile
	 * sits directly in pFolder/Users. pFile need not exist, and an IOException counts as outside.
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
