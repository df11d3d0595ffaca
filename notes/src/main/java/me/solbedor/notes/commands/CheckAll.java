/*
 * Repairs one player's notes file against Default.yml and the plugin config, on a worker thread
 * that the caller waits for. check validates the target path, stores the sender, the arguments and
 * the folder in static fields, then starts a CheckAll instance and joins it; run reads those
 * fields back. run fills in the flagged fields of the player's existing notes and adds each
 * default note the player lacks. It then reports each kind of repair to the sender and stops
 * saving after the first save that succeeds.
 */
package me.solbedor.notes.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import me.solbedor.notes.Ref;
import me.solbedor.notes.tools.CheckList;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.YamlConfiguration;

public class CheckAll extends Thread
{
	/**
	 * check assigns pFolder, args and sender before calling start, and Thread.start makes those
	 * writes visible to the worker thread that runs run.
	 */
	private static File pFolder = null;
	private static Set<String> dNotes;
	private static Set<String> pNotes;
	/**
	 * Holds the result of CheckList.checkNotes for the current note; bit 0 triggers the read
	 * repair, bit 1 write, bit 2 def and bit 3 data.
	 */
	private static byte flags;
	private static boolean found;
	
	private static ArrayList<String> args = null;
	private static CommandSender sender = null;
	
	@Override
	public void run()
	{
		File pFile = new File(pFolder + "/Users/" + args.get(1) + ".yml");
		File dFile = new File(pFolder + "/Default.yml");
		
		YamlConfiguration dYml = YamlConfiguration.loadConfiguration(dFile);
		YamlConfiguration pYml = YamlConfiguration.loadConfiguration(pFile);
		
		dNotes = ((MemorySection) dYml.get("Notes")).getKeys(false);
		pNotes = ((MemorySection) pYml.get("Notes")).getKeys(false);
		
		boolean incorrectNote = false;
		boolean missingNote = false;
		boolean incompleteNote = false;
		boolean incorrectData = false;
		
		// Check if each Note in Player file is not corrupted
		for (int i = 0; i < pNotes.size(); i++)
		{
			flags = CheckList.checkNotes((String) pNotes.toArray()[i], pYml);
			
			//Read
			if ((byte) (flags*Math.pow(2, 7)) == Byte.MIN_VALUE) //Equals 10000000
			{
				// When CheckList.check places the note among the default names, the value comes
				// from Default.yml and the note counts as incomplete; otherwise the config's
				// Default-note value is used and the note counts as incorrect.
				if (CheckList.check((String) pNotes.toArray()[i], dNotes))
				{
					pYml.set("Notes." + pNotes.toArray()[i] + ".read", dYml.get("Notes." + pNotes.toArray()[i] + ".read"));
					incompleteNote = true;
				} else
				{
					pYml.set("Notes." + pNotes.toArray()[i] + ".read", Ref.config.get("Default-note.read"));
					incorrectNote = true;
				}
			}
			
			//Write
			if ((byte) ((flags / 2)*Math.pow(2, 7)) == Byte.MIN_VALUE) //Equals 10000000
			{
				if (CheckList.check((String) pNotes.toArray()[i], dNotes))
				{
					pYml.set("Notes." + pNotes.toArray()[i] + ".write", dYml.get("Notes." + pNotes.toArray()[i] + ".write"));
					incompleteNote = true;
				} else
				{
					pYml.set("Notes." + pNotes.toArray()[i] + ".write", Ref.config.get("Default-note.write"));
					incorrectNote = true;
				}
			}
			
			//Default
			if ((byte) ((flags / 4)*Math.pow(2, 7)) == Byte.MIN_VALUE) //Equals 10000000
			{
				if (CheckList.check((String) pNotes.toArray()[i], dNotes))
				{
					pYml.set("Notes." + pNotes.toArray()[i] + ".def", dYml.get("Notes." + pNotes.toArray()[i] + ".def"));
					incompleteNote = true;
				} else
				{
					pYml.set("Notes." + pNotes.toArray()[i] + ".def", Ref.config.get("Default-note.def"));
					incorrectNote = true;
				}
			}
			
			//Data
			if ((byte) ((flags / 8)*Math.pow(2, 7)) == Byte.MIN_VALUE) //Equals 10000000
			{
				if (CheckList.check((String) pNotes.toArray()[i], dNotes))
				{
					pYml.set("Notes." + pNotes.toArray()[i] + ".data", dYml.get("Notes." + pNotes.toArray()[i] + ".data"));
					incompleteNote = true;
				} else
				{
					// The config has no data default, so a note unknown to Default.yml gets an
					// empty string and is reported separately as incorrect data.
					pYml.set("Notes." + pNotes.toArray()[i] + ".data", "");
					incorrectData = true;
				}
			}
		}
		
		// Check if each Note from Default file exist in Player file

		for (int i = 0; i < dNotes.size(); i++)
		{
			// A default note absent from the player file gets all four fields copied from
			// Default.yml.
			found = CheckList.check((String) dNotes.toArray()[i], pNotes);
			
			if (!found)
			{
				pYml.set("Notes." + dNotes.toArray()[i] + ".read", dYml.get("Notes." + dNotes.toArray()[i] + ".read"));
				pYml.set("Notes." + dNotes.toArray()[i] + ".write", dYml.get("Notes." + dNotes.toArray()[i] + ".write"));
				pYml.set("Notes." + dNotes.toArray()[i] + ".def", dYml.get("Notes." + dNotes.toArray()[i] + ".def"));
				pYml.set("Notes." + dNotes.toArray()[i] + ".data", dYml.get("Notes." + dNotes.toArray()[i] + ".data"));
				missingNote = true;
			}
		}
		
		// canSave stays true until a save succeeds. The first flagged category therefore writes
		// the file and later ones only send their message, and after a save throws, the next
		// category tries again.
		boolean canSave = true;
		
		if (incorrectNote)
		{
			// String.replace is literal, so " .+a1 " is not read as a regex; the whole string,
			// spaces included, is swapped for the player name.
			sender.sendMessage(Ref.lang.getString("Check_incorrect_note").replace(" .+a1 ", args.get(1)));
			if(canSave)
				try
				{
					pYml.save(pFile);
					canSave = false;
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		if (incorrectData)
		{
			sender.sendMessage(Ref.lang.getString("Check_incorrect_data_note").replace(" .+a1 ", args.get(1)));
			if(canSave)
				try
				{
					pYml.save(pFile);
					canSave = false;
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		if (missingNote)
		{
			sender.sendMessage(Ref.lang.getString("Check_missing_note").replace(" .+a1 ", args.get(1)));
			if(canSave)
				try
				{
					pYml.save(pFile);
					canSave = false;
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		if (incompleteNote)
		{
			sender.sendMessage(Ref.lang.getString("Check_incomplete_dnote").replace(" .+a1 ", args.get(1)));
			if(canSave)
				try
				{
					pYml.save(pFile);
					canSave = false;
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		// If canSave is still true while a flag is set, every save attempt threw, so the sender is
		// told the check failed; with no flags set, nothing is saved or sent.
		if (canSave && (incorrectNote || incorrectData || missingNote || incompleteNote))
			sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
	}

	/**
	 * Check correct Notes in player files
	 */
	public static boolean check(CommandSender sender, String[] args, File pFolder, String Name)
	{
		
		// The copy lets index 1 be overwritten with Name; args needs at least two elements, or
		// set(1, ...) throws.
		ArrayList<String> arg = new ArrayList<String>();
		
		for (int i = 0; i < args.length; i++)
			arg.add(i, args[i]);
		
		arg.set(1, Name);
		
		if (!isInUsersFolder(pFolder, new File(pFolder + "/Users/" + Name + ".yml")))
		{
			sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
			return false;
		}
		
		CheckAll.args = arg;
		CheckAll.sender = sender;
		CheckAll.pFolder = pFolder;
		
		CheckAll t = new CheckAll();
		
		// Joining at once makes the call synchronous; an interrupt while waiting returns false
		// without stopping the worker.
		t.start();
		
		try
		{
			t.join();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
			sender.sendMessage(Ref.lang.getString("Failled_check_logs"));
			return false;
		}
		return true;
	}
	
	/**
	 * Canonical paths resolve '..' segments, and the trailing separator keeps a sibling such as
	 * Users2 from matching. For example, the name "../Default" resolves to Default.yml beside
	 * Users and is rejected. An IOException also counts as outside.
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
