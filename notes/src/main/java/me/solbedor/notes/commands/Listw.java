/*
 * Handles the listw subcommand, the same paged listing as the read list but filtered by write
 * permission. A note qualifies through the write value's last digit, or through the "personal."
 * marker when players view their own file. Self-detection runs before the permission check, so a
 * player holding only notes.write can list their own writable notes, while notes.listw allows any
 * player's file. Other senders holding notes.write are pointed to "/Notes Listw me", and senders
 * without it are told they lack permission.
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

public class Listw
{
	/**
	 * List Note you can write
	 */
	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder)
	{
		boolean isSelf = false;
		
		// The guard is needed because args[1] is read before the argument count is checked; with
		// no name given, isSelf stays false.
		if (args.length > 1)
		{
			if (args[1].equalsIgnoreCase("me") || args[1].equalsIgnoreCase(sender.getName()))
			{
				if (sender instanceof Player)
				{
					args[1] = "you";
					isSelf = true;
				} else
				{
					sender.sendMessage("§4This command can only be used by Players. §4Use §5/Notes write <Player> <note> <value/string>");
					return true;
				}
			}
		}
		
		if (sender.hasPermission("notes.listw") || (isSelf && sender.hasPermission("notes.write")))
		{
			if (args.length >= 2)
			{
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
				File pFile = new File(pFolder + "/Users/" + args[1] + ".yml");
				// args[1] was replaced by "you" for display, so the self case rebuilds the path
				// from the sender's name instead of looking for you.yml.
				if (isSelf)
					pFile = new File(pFolder + "/Users/" + sender.getName() + ".yml");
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
					
					int sLvl = PermissionsLevel.level(sender, "notes.write.");
					int pLvl = 9;
					
					for(int i = 0; i < sNotes.size(); i++)
					{
						try
						{
							pLvl = Integer.parseInt((pYml.getString("Notes." + sNotes.get(i) + ".write")).substring(pYml.getString("Notes." + sNotes.get(i) + ".write").length() - 1, pYml.getString("Notes." + sNotes.get(i) + ".write").length()));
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
						
						// For example, a sender whose write level from PermissionsLevel is 3 sees
						// notes whose write value ends in 0 to 3, and on their own file also any
						// whose write value contains "personal.".
						if (sLvl >= pLvl || (pYml.getString("Notes." + sNotes.get(i) + ".write").contains("personal.") && isSelf))
						{
							Notes.add(sNotes.get(i));
						}
					}
					
					if (Notes.size() != 0)
					{
						// Uses the same paging as the read list: Note-List entries per page, with
						// the count rounded up, so 12 notes at 5 per page give 3 pages.
						int pageCount = (int) Math.ceil(((double) Notes.size() / (double) Ref.config.getInt("Note-List")));
						sender.sendMessage(Ref.lang.getString("Listw_listw").replace(" .+a1 ", args[1]).replace(" .+a2 ", String.valueOf(page)).replace(" .+a3 ", String.valueOf(pageCount)));
						int errorCount = 0;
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
							
							// This is reached only when every index on the page was out of range,
							// so Page_limit with the page count is sent once, for pages past the
							// end.
							if (errorCount == Ref.config.getInt("Note-List"))
							{
								sender.sendMessage(Ref.lang.getString("Page_limit").replace(".@arg1", String.valueOf(pageCount)));
							}
						}
					} else
					{
						if (args[1].equals("you"))
							args[1] = sender.getName();
						sender.sendMessage(Ref.lang.getString("Listw_no_note").replace(" .+a1 ", args[1]));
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
				sender.sendMessage("§4/Notes Listw <me/player>");
		} else
		{
			// A player holding notes.write gets a clickable "/Notes Listw me" and returns early.
			// The console gets the plain usage line and then also falls through to the
			// no-permission message.
			if (sender.hasPermission("notes.write"))
				if (sender instanceof Player)
				{
					Player player = (Player) sender;
					Tellraw.Message(player.getName(), "§4/Notes Listw <me>", "/Notes Listw me", "§3Click to take command");
					return true;
				} else
					sender.sendMessage("§4/Notes Listw <me>");
			sender.sendMessage(Ref.lang.getString("No_permission"));
		}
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
