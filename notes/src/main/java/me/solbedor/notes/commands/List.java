/*
 * Handles the list subcommand, showing a page at a time the names of the notes in a player's file
 * that the sender may read. For a player, "me" or their own name redirects to their own file and
 * shows "you" in messages. A note is listed when the sender's notes.read. level reaches the digit
 * at the end of its read value, or when the sender views their own file and that value contains
 * "private.". Any note whose level cannot be parsed stops the listing with an error.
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

public class List
{
	/**
	 * List Note you can read
	 */
	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder)
	{
		if (sender.hasPermission("notes.list"))
		{
			if (args.length >= 2)
			{
				// A missing, non-numeric or below-1 page argument falls back to page 1.
				int page = 1;
				if (args.length >= 3)
				{
					try
					{
						page = Integer.parseInt(args[2]);
					} catch (NumberFormatException | NullPointerException e)
					{
						page = 1;
					}
					if (page < 1)
						page = 1;
				}
				boolean isSelf = false;
				File pFile = new File(pFolder + "/Users/" + args[1] + ".yml");
				if (args[1].equalsIgnoreCase("me") || args[1].equalsIgnoreCase(sender.getName()))
				{
					if (sender instanceof Player)
					{
						// args[1] now holds the display word, so the file path is rebuilt from the
						// sender's name.
						args[1] = "you";
						pFile = new File(pFolder + "/Users/" + sender.getName() + ".yml");
						isSelf = true;
					} else
					{
						sender.sendMessage("§4This command can only be used by Players. §4Use §5/Notes write <Player> <note> <value/string>");
						return true;
					}
				}
				if (isInUsersFolder(pFolder, pFile) && pFile.exists())
				{
					YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
					Set<String> pNotes = ((MemorySection) pYml.get("Notes")).getKeys(false);
					ArrayList<String> sNotes = new ArrayList<String>();
					ArrayList<String> Notes = new ArrayList<String>();
					for (int i = 0; i < pNotes.size(); i++)
					{
						sNotes.add(pNotes.toArray()[i].toString());
					}
					
					int sLvl = PermissionsLevel.level(sender, "notes.read.");
					int pLvl = 9;
					
					for(int i = 0; i < sNotes.size(); i++)
					{
						try
						{
							pLvl = Integer.parseInt((pYml.getString("Notes." + sNotes.get(i) + ".read")).substring(pYml.getString("Notes." + sNotes.get(i) + ".read").length() - 1, pYml.getString("Notes." + sNotes.get(i) + ".read").length()));
						} catch (NumberFormatException e)
						{
							Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + sNotes.get(i) + "§4\" §chas error in permission(s).");
							sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
							return true;
						} catch (NullPointerException e)
						{
							Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + sNotes.get(i) + "§4\" §chas error in permission(s).");
							sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
							return true;
						}
						
						// The sender's level from PermissionsLevel is compared with the note's
						// single digit; for example, level 2 sees notes whose read value ends in
						// 0, 1 or 2.
						if (sLvl >= pLvl || (pYml.getString("Notes." + sNotes.get(i) + ".read").contains("private.") && isSelf))
						{
							Notes.add(sNotes.get(i));
						}
					}

					if (Notes.size() != 0)
					{
						// Page size is the Note-List config value, and the page count is rounded
						// up: 7 notes at 5 per page give ceil(1.4) = 2.
						int pageCount = (int) Math.ceil(((double) Notes.size() / (double) Ref.config.getInt("Note-List")));
						sender.sendMessage(Ref.lang.getString("List_list").replace(" .+a1 ", args[1]).replace(" .+a2 ", String.valueOf(page)).replace(" .+a3 ", String.valueOf(pageCount)));
						int errorCount = 0;
						// Covers indexes (page-1)*size through page*size-1 and lets out-of-range
						// ones throw. On page 2 of the example, indexes 5 and 6 print and 7 to 9
						// count as errors. Only a page with no entries at all, such as page 3,
						// brings errorCount up to the page size, and that happens on its last
						// pass, so the notice is sent once.
						for (int i = 0 + (Ref.config.getInt("Note-List") * page) - Ref.config.getInt("Note-List"); i < Ref.config.getInt("Note-List") * page; i++)
						{
							try
							{
								sender.sendMessage("§7- §3" + Notes.get(i));
							} catch (IndexOutOfBoundsException e)
							{
								errorCount++;
							} catch (NullPointerException e)
							{
								errorCount++;
							}
							if (errorCount == Ref.config.getInt("Note-List"))
							{
								sender.sendMessage("§7There is only §6" + pageCount + "§7 page(s) of notes.");
							}
						}
					} else
					{
						// Puts the real name back for the no-notes message.
						if (args[1].equals("you"))
							args[1] = sender.getName();
						sender.sendMessage(Ref.lang.getString("List_no_note").replace(" .+a1 ", args[1]));
					}
				} else
				{
					if (sender instanceof Player)
					{
						Player player = (Player) sender;
						Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace(".@arg1", args[1]), "/Notes Check " + args[1], "§3Click to take command");
					} else
					{
						sender.sendMessage(Ref.lang.getString("No_note_file_created").replace(".@arg1", args[1]));
					}
				}
			} else
				sender.sendMessage("§4/Notes List <me/player>");
		} else
			sender.sendMessage(Ref.lang.getString("No_permission"));
		return true;
	}
	
	/**
	 * Uses the same canonical-path containment test as the other commands; an IOException counts
	 * as outside.
	 */
	private static boolean isInUsersFolder(File pFolder, File pFile)
	{
		try
		{
			String base = new File(pFolder + "/Users").getCanonicalPath() + File.separator;
			return pFile.getCanonicalPath().startsWith(base);
		} catch (IOException e)
		{
			return false;
		}
	}
}
