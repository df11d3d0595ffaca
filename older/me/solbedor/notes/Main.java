/*
 * Bukkit plugin entry point that, on enable, makes sure the data folder and its files exist,
 * copies a bundled default for each missing file, loads Config.yml into the shared static config,
 * and installs one of two command executors depending on the "Active" flag. Language loading goes
 * through Ref.lang, falling back first to EN and then to a freshly copied lang_EN.yml. A failed
 * folder check or a failed final language load clears health and disables the plugin. The static
 * pFolder and config are read by the listener, Ref and the command classes, so onEnable must set
 * them before any command or event runs.
 */
package me.solbedor.notes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import me.solbedor.notes.commands.Add;
import me.solbedor.notes.commands.Check;
import me.solbedor.notes.commands.Delete;
import me.solbedor.notes.commands.List;
import me.solbedor.notes.commands.Listw;
import me.solbedor.notes.commands.NotesReload;
import me.solbedor.notes.commands.Read;
import me.solbedor.notes.commands.Resume;
import me.solbedor.notes.commands.Set;
import me.solbedor.notes.commands.Write;
import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.Connection;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Starts as an empty path and is replaced with the data folder in onEnable; Ref.lang and every
	 * subcommand build their file paths from it.
	 */
	public static File pFolder = new File("");
	/**
	 * Cleared whenever onEnable disables the plugin; it suppresses the final "loaded" message and
	 * makes onDisable print the short message instead of the long farewell.
	 */
	private boolean health = true;
	/**
	 * Empty until onEnable loads Config.yml, so getBoolean("Active") reads false before then and
	 * the listener treats the plugin as inactive.
	 */
	public static YamlConfiguration config = new YamlConfiguration();

	public void onEnable() {
		pFolder = getDataFolder();
		ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
		// Check folder
		if (!pFolder.exists()) {
			// The result of mkdir is ignored; the isDirectory check is what decides, and on
			// failure onEnable returns before any listener, file or command is set up.
			pFolder.mkdir();
			if (!pFolder.isDirectory()) {
				console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A74Failed to create Folder \"\u00A7c/Notes\u00A74\" in the plugins directory!");
				console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A74Disabling \u00A77Notes \u00A74plugin.");
				health = false;
				Bukkit.getPluginManager().disablePlugin(this);
				return;
			}
		}

		// Set listeners
		new PlayerListener(this);

		// Check Files
		File conf = new File(Main.pFolder + "/Config.yml");
		// Each missing file is copied from the jar resource with the same name, while existing
		// files are left untouched, so edited files survive restarts.
		if (!conf.exists()) {
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A76Load Config.yml from default...");
			copy(getResource("Config.yml"), conf);
		}
		File def = new File(Main.pFolder + "/Default.yml");
		if (!def.exists()) {
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A76Load Default.yml from default...");
			copy(getResource("Default.yml"), def);
		}
		File users = new File(Main.pFolder + "/Users.yml");
		if (!users.exists()) {
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A76Load Users.yml from default...");
			copy(getResource("Users.yml"), users);
		}
		// The Users folder is created here, but whether it exists is only checked at the branch
		// below, after the config has already been loaded.
		File uFolder = new File(Main.pFolder + "/Users/");
		if (!uFolder.exists()) {
			uFolder.mkdir();
		}
		File lang = new File(Main.pFolder + "/lang_EN.yml");
		if (!lang.exists()) {
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A76Load lang_EN.yml from default...");
			copy(getResource("lang_EN.yml"), lang);
		}

		// Load config

		config = YamlConfiguration.loadConfiguration(conf);

		// A missing Users folder disables the plugin before any command executor is installed.
		if (!uFolder.isDirectory()) {
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A74Failed to create Folder \"\u00A7c/Users\u00A74\" in the plugin directory!");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A74Disabling \u00A77Notes \u00A74plugin.");
			health = false;
			Bukkit.getPluginManager().disablePlugin(this);
		} else {
			// Set command
			if (config.getBoolean("Active")) {
				// With Active true the full executor handles /Notes; otherwise NotesUnactive
				// answers, and it only accepts Activate.
				getCommand("Notes").setExecutor(new NotesExecutor());
			} else {
				getCommand("Notes").setExecutor(new NotesUnactive());
			}

			// Loaded lang
			if (Ref.lang(config.getString("lang"))) {
				// Ref.lang returns true only when lang_<code>.yml exists and has exactly
				// Ref.nlang() top-level keys.
				Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] Language " + Ref.lang.getString("language") + " succesfully loaded (lang_" + config.getString("lang") + ".yml)");
			} else {
				// Ref.llang is the key count of the last file read and Ref.nlang() the required
				// count, so "(60|65)" means the file had 60 top-level keys instead of 65.
				Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] " + "Failed to load language file (lang_" + config.getString("lang") + ".yml) load Default language."
						+ "(" + Ref.llang + "|" + Ref.nlang() + ")");
				if (!Ref.lang("EN")) {
					Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] " + "Failed to load English language; trying to load default \"lang_EN.yml\"... (" + Ref.llang + "|" + Ref.nlang()
							+ ")");
					// Change default lang
					new File(Main.pFolder + "/lang_EN.yml").renameTo(new File(Main.pFolder + "/lang_EN_.yml"));
					// The existing lang_EN.yml is renamed to lang_EN_.yml so it is kept aside,
					// then the bundled copy is written to the original path held by lang.
					copy(getResource("lang_EN.yml"), lang);
					// Load new lang_EN.yml
					if (!Ref.lang("EN")) {
						// Only this third failed attempt disables the plugin; the earlier failures
						// just fall back.
						Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] Failed to load language; disabling Notes plugin.(" + Ref.llang + "|" + Ref.nlang() + ")");
						health = false;
						Bukkit.getPluginManager().disablePlugin(this);
					} else
						Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] Default language loaded.");
				}
			}
			// health is false here only when the language chain disabled the plugin.
			if (health)
				console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A76Notes has been loaded!");
		}
	}

	public void onDisable() {
		ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
		// Cancels every task this plugin scheduled before printing the shutdown messages.
		Bukkit.getServer().getScheduler().cancelTasks(this);
		if (health) {
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A71Whoa, deja vu!");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A74What did you just say?");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A71Nothing, I just had a little deja vu.");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A74What did you see?");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A78What happened?");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A71A stop command went past us, and then another that looked just like it.");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A74How much like it, was it the same command?");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A71Might have been, I'm not sure.");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A75Switch, Apoc.");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A71What is it?");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A74Deja vu is usually a glitch in the Matrix. It happens when they shut down power.");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A76Oh my God.");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A75Let's go.");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A76They cut the power, it's a trap! Get out!");
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A73GOOD BYE, \"Notes\"!");
		} else {
			console.sendMessage("\u00A77[\u00A73Notes\u00A77] Notes plugin disabled.");
		}
	}

	/**
	 * Executor used while the plugin is active: it checks permission, then dispatches on the first
	 * argument to the matching command class, passing the data folder along.
	 */
	public static class NotesExecutor implements CommandExecutor {
		@Override
		public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
			// Senders with none of notes, notes.* or op skip every branch and get the same
			// unknown-command reply as an unrecognised subcommand.
			if (cmd.getName().equalsIgnoreCase("Notes") && (sender.hasPermission("notes") || sender.hasPermission("notes.*") || sender.isOp())) {
				// With no subcommand only the usage line is shown.
				if (args.length < 1) {
					sender.sendMessage("\u00A74/Notes <Read/Write/Delete/Resume/List/Listw/Check/Add/Set>");
					return true;
				} else if (!args[0].isEmpty() && (args[0].equalsIgnoreCase("v") || args[0].equalsIgnoreCase("Version"))
						&& (!sender.hasPermission("notes.noversion") || sender.isOp())) {
					// The version block is shown unless the sender has notes.noversion and is not
					// op; the language details come from the currently loaded Ref.lang.
					sender.sendMessage("\n\u00A77[\u00A73Notes\u00A77] Plugin created by \u00A76Plumwhistle");
					sender.sendMessage("\n\u00A77 Actual version: \u00A76" + Bukkit.getPluginManager().getPlugin("Notes").getDescription().getVersion());
					sender.sendMessage("\u00A77 Official Topic: \n   \u00A72http://notes-plugin.example/");
					sender.sendMessage("\u00A77 Language: " + Ref.lang.getString("language") + " (" + Main.config.getString("lang") + ")");
					sender.sendMessage("\u00A77 Translation by \u00A76" + Ref.lang.getString("author") + " \u00A77made for version \u00A76" + Ref.lang.getString("version")
							+ "\u00A77, description:\n\u00A72\u00A7o   " + Ref.lang.getString("desc"));
					// Each subcommand's command method returns a boolean; when it returns false
					// the later comparisons cannot match the same word, so control falls through
					// to the unknown-command reply.
					return true;
				} else if (!args[0].isEmpty() && args[0].equalsIgnoreCase("read") && Read.command(sender, cmd, label, args, Main.pFolder))
					return true;
				else if (!args[0].isEmpty() && args[0].equalsIgnoreCase("Write") && Write.command(sender, cmd, label, args, Main.pFolder))
					return true;
				else if (!args[0].isEmpty() && args[0].equalsIgnoreCase("Check") && Check.command(sender, cmd, label, args, Main.pFolder))
					return true;
				else if (!args[0].isEmpty() && args[0].equalsIgnoreCase("Add") && Add.command(sender, cmd, label, args, Main.pFolder))
					return true;
				else if (!args[0].isEmpty() && args[0].equalsIgnoreCase("Delete") && Delete.command(sender, cmd, label, args, Main.pFolder))
					return true;
				else if (!args[0].isEmpty() && args[0].equalsIgnoreCase("Set") && Set.command(sender, cmd, label, args, Main.pFolder))
					return true;
				else if (!args[0].isEmpty() && args[0].equalsIgnoreCase("Resume") && Resume.command(sender, cmd, label, args, Main.pFolder))
					return true;
				else if (!args[0].isEmpty() && args[0].equalsIgnoreCase("List") && List.command(sender, cmd, label, args, Main.pFolder))
					return true;
				else if (!args[0].isEmpty() && args[0].equalsIgnoreCase("Listw") && Listw.command(sender, cmd, label, args, Main.pFolder))
					return true;
				else if (!args[0].isEmpty() && args[0].equalsIgnoreCase("Reload")) {
					// Reload's result is ignored and the command always counts as handled.
					NotesReload.command(sender, cmd, label, args, Main.pFolder);
					return true;
				}
			}
			// Reached on missing permission, an unknown subcommand, or a subcommand whose handler
			// returned false.
			sender.sendMessage("Unkown command. Type \"/help\" for help.");
			// Returning true in every case keeps Bukkit from printing the plugin.yml usage text.
			return true;
		}
	}

	/**
	 * Executor installed while Active is false; only holders of notes.* get past the permission
	 * check, and the only action is Activate.
	 */
	public static class NotesUnactive implements CommandExecutor {
		@Override
		public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
			if (cmd.getName().equalsIgnoreCase("Notes") && sender.hasPermission("notes.*")) {
				// Activate reloads first so Main.config reflects the current Config.yml, then
				// checks the Active flag from that fresh config.
				if (args.length >= 1 && args[0].equalsIgnoreCase("Activate")) {
					boolean reloaded = false;
					// reloaded only records whether the reload succeeded. It is shown only when
					// activation fails.
					if (NotesReload.command(sender, cmd, label, args, Main.pFolder))
						reloaded = true;
					if (Main.config.getBoolean("Active")) {
						// On activation the executor is swapped only if the Notes command belongs
						// to a plugin named Notes; otherwise the sender is told to reload or
						// restart the server.
						Connection.FstReload();
						if (Bukkit.getPluginCommand("Notes").getPlugin().getName().equals("Notes")) {
							Bukkit.getPluginCommand("Notes").setExecutor(new NotesExecutor());
							sender.sendMessage(Ref.lang.getString("Reload_activated"));
						} else {
							Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] \u00A74[!!!] Failed to activate Notes, please make a /reload or restart the server [!!!]");
							sender.sendMessage("\u00A74[!!!] Failed to activate Notes, please make a /reload or restart the server [!!!]");
							// The reload result is only reported here, when the executor swap
							// failed as well.
							if (!reloaded)
								sender.sendMessage("\u00A74[!!!] Failed to load language [!!!]");
						}
					} else
						sender.sendMessage("\u00A74[!!!] The plugin is not activated in the Config.yml [!!!]");
					return true;
				}
				// Any argument other than Activate shows the instructions; players get a clickable
				// Tellraw message that runs /Notes Activate, and other senders get plain text.
				sender.sendMessage("\u00A74Notes is actually disabled, you should activate the plugin in the Config.yml\n"
						+ "\u00A74Please note you should modify the Default.yml to create your own default notes.");
				if (sender instanceof Player) {
					Player player = (Player) sender;
					Tellraw.Message(player.getName(),
							"\u00A74Type \u00A75/Notes Activate \u00A74to activate the plugin, if you turned true \u00A74the activation in config.yml.",
							"/Notes Activate", "\u00A73Click to take command");
				} else {
					sender.sendMessage("\u00A74Type \u00A75/Notes Activate \u00A74to activate the plugin, if you turned true the activation in config.yml.");
				}
				return true;
			}
			sender.sendMessage("\u00A74You don't have permission to access this command!");
			return true;
		}
	}

	// Copies a bundled resource to a file
	private static void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Lang
	public static boolean lang(CommandSender sender) {
		if (Ref.lang(config.getString("lang"))) {
			Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] Language " + Ref.lang.getString("language") + " succesfully loaded (lang_" + config.getString("lang") + ".yml)");
			sender.sendMessage(Ref.lang.getString("Lang_loaded").replace(" .+a2 ", Ref.lang.getString("language")).replace(" .+a1 ", config.getString("lang")));
		} else {
			Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] " + "Failed to load language file (lang_" + config.getString("lang") + ".yml) load Default language."
					+ "(" + Ref.llang + "|" + Ref.nlang() + ")");
			sender.sendMessage(Ref.lang.getString("Lang_failed").replace(" .+a1 ", config.getString("lang")));
			if (!Ref.lang("EN")) {
				Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] " + "Failed to load English language; trying to load default \"lang_EN.yml\"...(" + Ref.llang + "|" + Ref.nlang()
						+ ")");
				sender.sendMessage(Ref.lang.getString("Lang_dfailed"));
				// Change default lang
				new File(Main.pFolder + "/lang_EN.yml").renameTo(new File(Main.pFolder + "/lang_EN_.yml"));
				// Having no plugin instance in this static method, it fetches the bundled resource
				// through the plugin that owns the Notes command.
				copy(Bukkit.getPluginCommand("Notes").getPlugin().getResource("lang_EN.yml"), new File(Main.pFolder + "/lang_EN.yml"));
				// Load new lang
				if (!Ref.lang("EN")) {
					Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] Failed to load new language.(" + Ref.llang + "|" + Ref.nlang() + ")");
					sender.sendMessage(Ref.lang.getString("Lang_nfailed"));
					return false;
				}
				Ref.console.sendMessage("\u00A77[\u00A73Notes\u00A77] Default language loaded.");
				sender.sendMessage(Ref.lang.getString("Lang_dloaded"));
			}
		}
		return true;
	}
}
