package me.solbedor.notes.tools;

import java.io.File;
import java.io.IOException;

import me.solbedor.notes.Main;
import me.solbedor.notes.Ref;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Login checks: every player gets a notes file, and Users.yml maps each UUID to the name whose
 * notes file it owns.
 */
public class Connection {

	/**
	 * Creates Users/<name>.yml from Default.yml, as Check does, where it is missing.
	 */
	public static void FstCName(Player player) throws IOException {
		File pFile = new File(Main.pFolder + "/Users/" + player.getName() + ".yml");
		if (pFile.exists())
			return;
		YamlConfiguration pYml = YamlConfiguration.loadConfiguration(new File(Main.pFolder + "/Default.yml"));
		pYml.set("Name", player.getName());
		if (Ref.config.getBoolean("use-UUID"))
			pYml.set("UUID", player.getUniqueId().toString());
		pYml.save(pFile);
		Ref.console.sendMessage(Ref.MARK + "Notes file created for " + player.getName() + ".");
	}

	/**
	 * A UUID that owns the file of another name, with no file under the new name yet, means the
	 * player changed name: the file follows the UUID.
	 */
	public static void FstCUUID(Player player) throws IOException {
		File uFile = new File(Main.pFolder + "/Users.yml");
		YamlConfiguration uYml = YamlConfiguration.loadConfiguration(uFile);
		String uuid = player.getUniqueId().toString();
		String oldName = uYml.getString(uuid);
		if (oldName != null && !oldName.equals(player.getName())) {
			File oFile = new File(Main.pFolder + "/Users/" + oldName + ".yml");
			File nFile = new File(Main.pFolder + "/Users/" + player.getName() + ".yml");
			if (oFile.exists() && !nFile.exists() && oFile.renameTo(nFile))
				Ref.console.sendMessage(Ref.MARK + oldName + " is now " + player.getName() + ": " + oldName + ".yml renamed to " + nFile.getName() + ".");
		}
		uYml.set(uuid, player.getName());
		uYml.save(uFile);
		FstCName(player);
	}

	/**
	 * The login check for every online player.
	 */
	public static void FstReload() {
		for (Player player : Ref.server.getOnlinePlayers()) {
			try {
				if (new File(Main.pFolder + "/Users.yml").exists())
					FstCUUID(player);
				else
					FstCName(player);
			} catch (IOException e) {
				Ref.console.sendMessage(Ref.MARK + "Failed to check the notes file of " + player.getName() + ", see error:");
				e.printStackTrace();
			}
		}
	}
}
