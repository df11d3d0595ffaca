/*
 * Handles the delete subcommand by removing one note from a player's notes file. Before deleting,
 * it checks permission, the arguments, that the file lies inside Users and exists, and the
 * sender's write level against the note's. Notes that also exist in Default.yml are refused, so
 * only player-specific notes can be removed. The old values are logged to the console before the
 * note is removed and the file saved; every path returns true.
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

public class Delete
{
	
	public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder)
	{
		if (sender.hasPermission("notes.delete"))
		{
			if (args.length >= 2)
			{
				String pName = args[1];
				File pFile = new File(pFolder + "/Users/" + pName + ".yml");
				File dFile = new File(pFolder + "/Default.yml");
				
				// Paths that escape Users and absent files get the same no-file reply; players
				// receive it through Tellraw.Message together with a /Notes Check command for that
				// name, others as plain text.
				if (!isInUsersFolder(pFolder, pFile) || !pFile.exists())
				{
					if (sender instanceof Player)
					{
						Player player = (Player) sender;
						Tellraw.Message(player.getName(), Ref.lang.getString("No_note_file_created").replace(".@arg1", args[1]), "/Notes Check " + args[1], "§3Click to take command");
						return true;
					} else
					{
						sender.sendMessage(Ref.lang.getString("No_note_file_created").replace(".@arg1", args[1]));
						return true;
					}
				}
				YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
				YamlConfiguration dYml = YamlConfiguration.loadConfiguration(dFile);
				
				if (args.length >= 3)
				{
					// The YAML configuration reads a dot as a path separator, so "a.b" would
					// address a nested key instead of a note.
					if (!args[2].contains("."))
					{
						String note = args[2];
						
						if (pYml.contains("Notes." + note))
						{
							int pLvl;
							
							try
							{
								// Trial run of the parse below: the level is the last character of
								// the write value, so "w3" gives 3. A non-digit last character or
								// a missing write value aborts with a console error.
								Integer.parseInt((pYml.getString("Notes." + note + ".write")).substring(pYml.getString("Notes." + note + ".write").length() - 1, pYml.getString("Notes." + note + ".write").length()));
							} catch (NumberFormatException e)
							{
								Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
								sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
								return true;
							} catch (NullPointerException e)
							{
								Ref.console.sendMessage("§7[§3Notes§7] §c" + args[1] + ".yml in note \"§c" + note + "§4\" §chas error in permission(s).");
								sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
								return true;
							}
							
							pLvl = Integer.parseInt((pYml.getString("Notes." + note + ".write")).substring(pYml.getString("Notes." + note + ".write").length() - 1, pYml.getString("Notes." + note + ".write").length()));
							
							// A level-0 note can only be deleted with notes.*, because pLvl must
							// be positive for the level comparison to count; too low a level gets
							// the same reply as a missing note.
							if ((PermissionsLevel.level(sender, "notes.write.") >= pLvl && pLvl > 0) || sender.hasPermission("notes.*"))
							{
								if (!dYml.contains("Notes." + note))
								{
									Ref.console.sendMessage("§7[§3Notes§7] §6" + sender.getName() + " §7delete the note \"§3" + note + "§7\" from §6" + pName + ".yml §7with values:" + "\nread: " + pYml.get("Notes." + note + ".read") + "\nwrite: " + pYml.get("Notes." + note + ".write") + "\ndef: " + pYml.get("Notes." + note + ".def") + "\ndata: " + pYml.get("Notes." + note + ".data"));
									// Setting the path to null removes the whole note section
									// before the file is saved.
									pYml.set("Notes." + note, null);
									try
									{
										pYml.save(pFile);
									} catch (IOException e)
									{
										e.printStackTrace();
										sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
										return true;
									}
									sender.sendMessage(Ref.lang.getString("Delete_deleted").replace(" .+a1 ", pName).replace(" .+a2 ", note));
								} else
								{
									sender.sendMessage(Ref.lang.getString("Delete_cant_delete").replace(" .+a2 ", note));
								}
							} else
							{
								sender.sendMessage(Ref.lang.getString("Note_not_found"));
							}
						} else
						{
							sender.sendMessage(Ref.lang.getString("Note_not_found"));
						}
					} else
					{
						sender.sendMessage(Ref.lang.getString("Note_contains_dot"));
					}
				} else
					sender.sendMessage("§4/Notes Delete <player> <note>");
			} else
				sender.sendMessage("§4/Notes Delete <player> <note>");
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
