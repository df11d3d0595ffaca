/*
 * Static holders shared across the plugin: the console and server handles, plus the active
 * language file. lang(code) loads lang_<code>.yml from Main.pFolder and accepts it only when its
 * top-level key count equals nlang, replacing Ref.lang only then. llang keeps the count from the
 * last file read for Main's diagnostic messages.
 */
package me.solbedor.notes;

import java.io.File;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class Ref {
	// Console
	public static final String Mark = "\u00A77[\u00A73Notes\u00A77] ";
	/**
	 * Captured when Ref is first loaded, so the Bukkit server must already exist at that point.
	 */
	public static final ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
	public static final Server server = Bukkit.getServer();
	// Config Files
	public static YamlConfiguration lang;
	// Number of top-level keys a language file must have
	private static int nlang = 65;
	public static int llang = 0;
	private static Set<String> tlang;

	public static int nlang() {
		return nlang;
	}

	// Languages
	public static boolean lang(String lang) {
		if (new File(Main.pFolder + "/lang_" + lang + ".yml").exists()) {
			YamlConfiguration langYml = YamlConfiguration.loadConfiguration(new File(Main.pFolder + "/lang_" + lang + ".yml"));
			tlang = langYml.getKeys(false);
			llang = tlang.size();
			// A file with 64 top-level keys sets llang to 64 and returns false, leaving Ref.lang
			// unchanged; a missing file returns false without touching llang.
			if (tlang.size() != nlang)
				return false;
			// Save
			Ref.lang = langYml;
			return true;
		} else
			return false;
	}
}
