/*
 * Holds the plugin's shared static state (server handles, the loaded config and language YAML, and
 * expected key counts) and loads both files from the plugin folder. config() reads Config.yml and
 * rebuilds it from the bundled default when its top-level key count is not 12, keeping old values.
 * lang(...) accepts a lang_<name>.yml only when it has exactly 102 top-level keys. lang() reads
 * the "lang" setting from config, so config() must run first. updateYml needs plugin to be set,
 * since it reads the bundled resource through it.
 */
package me.solbedor.notes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import me.solbedor.notes.tools.Conv;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class Ref {	
	
	public static final String MARK = "§7[§3Notes§7] ";
	public static final ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
	public static final Server server = Bukkit.getServer();
	public static YamlConfiguration lang;
	public static YamlConfiguration config = new YamlConfiguration();
	public static Plugin plugin;

	public static int nlang() {return nlang;}
	private static final int nlang = 102;
	public static int llang = 0;
	
	private static final int nconfig = 12;
	public static int lconfig = 0;
	private static Set<String> tlang;

	public static void config() {
		File conf = new File(Main.pFolder + "/Config.yml");
		config = YamlConfiguration.loadConfiguration(conf);
		if (config.getKeys(false).size() != nconfig) {
			config = updateYml(conf, conf.getName(), config);
		}
	}
	
	public static boolean lang() {
		return lang(config.getString("lang"));
	}

	public static boolean lang(String lang) {
		File file = new File(Main.pFolder + "/lang_" + lang + ".yml");
		if (file.exists()) {
			YamlConfiguration langYml = YamlConfiguration.loadConfiguration(file);
			tlang = langYml.getKeys(false);
			llang = tlang.size();
			// A rejected file leaves Ref.lang unchanged, so the previously loaded language stays
			// active.
			if (llang != nlang())
				return false;
			// The sign display formats are the child keys of the Sign_note_display section; the
			// first one is the fallback below.
			ArrayList<String> signTypes = Conv.toArray(((MemorySection)langYml.get("Sign_note_display")).getKeys(false));
			if (!signTypes.contains(config.getString("Default-sign.MessageFormat"))) {
				console.sendMessage("§7[§3Notes§7] The Default Message Format ('" + config.getString("Default-sign.MessageFormat") + "') doesn't exist, set it temporaly to '" + signTypes.get(0) + "'");
				// The replacement is made in memory only; Config.yml on disk keeps the old value.
				config.set("Default-sign.MessageFormat", signTypes.get(0));
			}
			Ref.lang = langYml;
		return true;
		}
	return false;
	}
	
	public static boolean updlang(String name) {
		File langFile = new File(Main.pFolder + "/lang_" + name + ".yml");
		if (!langFile.exists()) {
			return false;
		}
		// Keys come from the bundled EN default and values from the named file; the merged result
		// is written back to the named file.
		lang = updateYml(langFile, "lang_EN.yml", YamlConfiguration.loadConfiguration(langFile));
		return true;
	}
	
	// Restores the bundled default file and carries over the old values of keys that still exist
	private static YamlConfiguration updateYml(File file, String resource, YamlConfiguration oldYml) {
		// The old values survive the overwrite because oldYml was already read into memory by the
		// caller.
		Main.copy(plugin.getResource(resource), file);
		YamlConfiguration newYml = YamlConfiguration.loadConfiguration(file);
		Set<String> newKeys = newYml.getKeys(false);
		Set<String> oldKeys = oldYml.getKeys(false);
		// Only top-level keys are compared, so an old value replaces the new default's whole
		// section, and keys absent from the default are dropped.
		for (String key : oldKeys) {
			if (newKeys.contains(key))
				newYml.set(key, oldYml.get(key));
		}
		try {
			newYml.save(file);
		} catch (IOException e) {
			console.sendMessage("§7[§3Notes§7] Failed to save " + file.getName() + "! See error:");
			e.printStackTrace();
		}
		return newYml;
	}

	
}
