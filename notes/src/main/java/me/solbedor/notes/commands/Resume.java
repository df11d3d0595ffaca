/*
 * Implements the resume subcommand: it loads one user's file, picks the notes the sender may see
 * that are marked for resume, and prints them all in one reply. A note qualifies only when its
 * read string contains "resume." and either the sender's notes.read level reaches the digit at the
 * end of that string, or the note contains "private." and the sender is reading their own file.
 * Single values print as name and value. List values are paged by List-index-resume, with the one
 * requested page applied to every list note.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import me.solbedor.notes.Ref;
import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.PermissionsLevel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Resume {

	/**
	 * Containment test used before loading: canonical paths must start with pFolder/Users plus a
	 * separator, and errors count as outside.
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
	 * args[1] names the target and args[2] the optional page; every path returns true and reports
	 * by message.
	 */
	public static boolean command(CommandSender sender,Command cmd,String label, String[] args, File pFolder) {

		File pFile;
		ArrayList<String> sNotes = new ArrayList<>();
		ArrayList<String> Notes = new ArrayList<>();
		boolean isSelf = false;
		int page = 1;

		if(sender.hasPermission("notes.resume")){
			if(args.length>=2){
				if(args.length>=3) {
					try {
						page = Integer.parseInt(args[2]);
					}catch(NumberFormatException nfe) {}
					catch(NullPointerException npe) {}
					if(page <1) {
						page = 1;
					}
				}
				// Built from the raw argument first; the self branch below replaces it with the
				// sender's own file.
				pFile = new File(pFolder+"/Users/"+args[1]+".yml");
				if(args[1].equalsIgnoreCase("me") || args[1].equalsIgnoreCase(sender.getName())){
					if(!(sender instanceof Player)){
						sender.sendMessage("§4This command can only be used by Players. §4Use §5/Notes write <Player> <note> <value/string>");
						return true;
					}
					else {
						// "you" is only message text from here on. isSelf marks that the sender is
						// reading their own file.
						args[1] = "you";
						pFile = new File(pFolder+"/Users/"+sender.getName()+".yml");
						isSelf = true;
					}

				}
				if(pFile.exists() && isInUsersFolder(pFolder, pFile)){
					YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
					// Only the top-level keys under Notes are taken, which are the note names
					// rather than their read, def and data children.
					Set<String> pNotes = ((MemorySection)pYml.get("Notes")).getKeys(false);
					for(int i=0;i<pNotes.size();i++){
						sNotes.add(pNotes.toArray()[i].toString());//Get an array of all notes in the player file
					}
					// The sender's level is computed once and compared with each note's.
					int sLvl = PermissionsLevel.level(sender,"notes.read.");
					int pLvl = 9;
					for(int i =0;i<sNotes.size();i++){
						try {
							// Same last-digit parse as in Read; one note with a malformed or
							// missing read string aborts the whole resume, even when the other
							// notes are valid.
							pLvl = Integer.parseInt(pYml.getString("Notes."+sNotes.get(i)+".read").substring(pYml.getString("Notes."+sNotes.get(i)+".read").length()-1, pYml.getString("Notes."+sNotes.get(i)+".read").length()));
						}catch (NumberFormatException ex) {
							Ref.console.sendMessage("§7[§3Notes§7] §c"+args[1]+".yml in note \"§c"+sNotes.get(i)+"§4\" §chas error in permission(s).");
							sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&","§"));
							return true;
						}
						catch (NullPointerException npe) {
							Ref.console.sendMessage("§7[§3Notes§7] §c"+args[1]+".yml in note \"§c"+sNotes.get(i)+"§4\" §chas error in permission(s).");
							sender.sendMessage(Ref.lang.getString("Failled_check_logs").replace("&","§"));
							return true;
						}
						// Access alone is not enough: a note whose read string lacks "resume." is
						// left out even for its owner.
						if((sLvl>=pLvl || (pYml.getString("Notes."+sNotes.get(i)+".read").contains("private.") && isSelf)) && pYml.getString("Notes."+sNotes.get(i)+".read").contains("resume.")){
							Notes.add(sNotes.get(i));
						}
					}

					if(Notes.size() != 0){
						sender.sendMessage(Ref.lang.getString("Resume_note").replace("&","§").replace(".@arg1", args[1]));
						for(int i = 0;i<Notes.size();i++){
							if(pYml.isList("Notes."+Notes.get(i)+".data")) {
								int missing = 0;
								// Each list note gets its own page count, but all share the
								// requested page, so a page past one list's end shows the limit
								// message for that note only.
								int pages = (int) Math.ceil(((double)pYml.getList("Notes."+Notes.get(i)+".data").size())/((double)Ref.config.getInt("List-index-resume")));
								sender.sendMessage(Ref.lang.getString("Read_list_note_name").replace("&", "§").replace(".@arg2",Notes.get(i)).replace(".@arg3",pYml.getString("Notes."+Notes.get(i)+".def")).replace(".@arg5", String.valueOf(page)).replace(".@arg6", String.valueOf(pages)));
								for(int ii = (0+((Ref.config.getInt("List-index-resume")*page))-Ref.config.getInt("List-index-resume"));ii<Ref.config.getInt("List-index-resume")*page;++ii) {
									try {
										sender.sendMessage(Ref.lang.getString("Read_format_list").replace('&', '§').replace(".@arg4", pYml.getStringList("Notes."+Notes.get(i)+".data").get(ii)));
									} catch (IndexOutOfBoundsException ex) {
										missing++;
									} catch (NullPointerException ex) {
										missing++;
									}
								}
								if(missing == Ref.config.getInt("List-index-resume")) {
									sender.sendMessage(Ref.lang.getString("Page_limit").replace("&","§").replace(".@arg1", String.valueOf(pages)));
								}
							} else {
								sender.sendMessage(Ref.lang.getString("Read_note_name").replace("&","§").replace(".@arg2",Notes.get(i)).replace(".@arg3",pYml.getString("Notes."+Notes.get(i)+".def")));
								sender.sendMessage(Ref.lang.getString("Read_format").replace('&', '§').replace(".@arg4", pYml.getString("Notes."+Notes.get(i)+".data")));
							}
							// A blank line separates notes, with none after the last.
							if(i<(Notes.size()-1)){
								sender.sendMessage("");
							}
						}
						return true;
					}	
					else{
						// Capitalises the self placeholder for this message only.
						if(args[1].equals("you")){
							args[1] = "You";
						}
						sender.sendMessage(Ref.lang.getString("Resume_no_resume").replace("&","§").replace(".@arg1", args[1]));
						return true;
					}
				}
				else{
					// Reached for a missing file and also for a name resolving outside Users; a
					// player gets a clickable /Notes Check prompt, others plain text.
					if(sender instanceof Player){
						Player player = (Player) sender;
						Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace("&","§").replace(".@arg1", args[1]), "/Notes Check "+args[1], "§3Click to take command");
						return true;
					}
					else{
						sender.sendMessage(Ref.lang.getString("No_note_file_created").replace("&","§").replace(".@arg1", args[1]));
						return true;
					}
				}
			}
			sender.sendMessage("§4/Notes Resume <me/player> [Page]");
		}else {
			sender.sendMessage(Ref.lang.getString("No_permission").replace("&","§"));
		}
		return true;
	}
}
