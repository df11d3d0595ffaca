/*
 * Runs the plugin's startup and shutdown and routes the Notes command. On enable it creates the
 * data folder, copies each bundled YAML file only where it is missing, and loads the config
 * through Ref. It then installs one of two command executors depending on the config's Active
 * flag. Language loading falls back from the configured code to EN, and then to a freshly copied
 * EN file. The static pFolder, set in onEnable, is read by both executors and by lang(sender), so
 * they rely on onEnable having run first. The health flag records whether enabling failed, and
 * onDisable reads it.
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
import me.solbedor.notes.commands.Sign;
import me.solbedor.notes.commands.Write;
import me.solbedor.notes.signs.SignData;
import me.solbedor.notes.tellraw.Tellraw;
import me.solbedor.notes.tools.Connection;
import me.solbedor.notes.tools.NTabComp;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("deprecation")
public class Main extends JavaPlugin {
    
    /**
     * Stays true unless a failure path disables the plugin; onDisable reads it to choose between
     * the long shutdown message and the short one.
     */
    private boolean health = true;
    /**
     * Starts as an empty path and is replaced in onEnable. Paths are built as pFolder + "/Name",
     * so before onEnable they would resolve to "/Name" at the filesystem root.
     */
    public static File pFolder = new File("");
    
    public void onEnable() {
            
        // Set first so that code reached later, such as NotesUnactive registering a PlayerListener
        // through Ref.plugin, can find this instance.
        Ref.plugin = this;
        pFolder = this.getDataFolder();
        ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
        
        if(!pFolder.exists()) {
            
            // mkdir creates only the last path level and its result is not used; the isDirectory
            // check below is what detects the failure.
            pFolder.mkdir();
            
            if(!pFolder.isDirectory()) {
                
                console.sendMessage("§7[§3Notes§7] §4Failed to create Folder \"§c/Notes§4\" in the plugins directory!");
                console.sendMessage("§7[§3Notes§7] §4Disabling §7Notes §4plugin.");

                
                this.health = false;
                Bukkit.getPluginManager().disablePlugin(this); 
            
            }
            
        }
        
        // The path is built from the folder's string form, so the file lands directly inside the
        // data folder.
        final File conf = new File(pFolder + "/Config.yml");
        
        if (!conf.exists()) {
            
            console.sendMessage("§7[§3Notes§7] §6Load Config.yml from default...");            
            // Only missing files are copied, so an existing file is kept as the user edited it. If
            // the bundled resource is absent, copy deletes the empty file again.
            copy(getResource("Config.yml"), conf);
            
        }
        
        final File def = new File(pFolder + "/Default.yml");
    
        if (!def.exists()) {
            
            console.sendMessage("§7[§3Notes§7] §6Load Default.yml from default...");
            copy(getResource("Default.yml"), def);

        }
        
        final File users = new File(pFolder + "/Users.yml");
        
        if (!users.exists()) {
            
            console.sendMessage("§7[§3Notes§7] §6Load Users.yml from default...");
            copy(getResource("Users.yml"), users);
        
        }
        
        // Creation is attempted here, but the result is checked only after the config has been
        // loaded, further down.
        final File uFolder = new File(pFolder + "/Users/");
        
        if (!uFolder.exists()) {
            
            uFolder.mkdir();
        
        }
        
        final File sign = new File(pFolder + "/Signs/SignData.yml");
        
        if (!sign.exists()) {
            // mkdirs is needed because the Signs subfolder may not exist yet, and FileOutputStream
            // in copy does not create parent folders.
            sign.getParentFile().mkdirs();
            console.sendMessage("§7[§3Notes§7] §6Load SignData.yml from default...");
            copy(getResource("SignData.yml"), sign);
        }
        
        final File lang = new File(pFolder + "/lang_EN.yml");
        
        if (!lang.exists()) {
            
            console.sendMessage("§7[§3Notes§7] §6Load lang_EN.yml from default...");
            copy(getResource("lang_EN.yml"), lang);
            
        }
            
        // Runs before every read of Ref.config below; moving those reads above it would read
        // whatever Ref.config held beforehand.
        Ref.config();
            
        // Returning here stops the executors, the listener and sign data from being set up.
        if (!uFolder.isDirectory())
        {
            console.sendMessage("§7[§3Notes§7] §4Failed to create Folder \"§c/Users§4\" in the plugin directory!");
            console.sendMessage("§7[§3Notes§7] §4Disabling §7Notes §4plugin.");
            
            this.health = false;
            Bukkit.getPluginManager().disablePlugin(this);
                
            return;
        }
            
        // With Active false, no PlayerListener is registered and only the inactive executor
        // answers the command, until someone runs /Notes Activate.
        if(Ref.config.getBoolean("Active")) {
            
            new PlayerListener(this);
            this.getCommand("Notes").setExecutor(new NotesExecutor());
            
        } else {
            
            this.getCommand("Notes").setExecutor(new NotesUnactive());
        
        }
        
        // The tab completer is set whichever executor was chosen.
        this.getCommand("Notes").setTabCompleter(new NTabComp());
        
        // There are three tries: the configured language code, then "EN", then "EN" again after
        // replacing lang_EN.yml with the bundled copy. Only a failure of the third try disables
        // the plugin.
        if(Ref.lang(Ref.config.getString("lang"))) {
            
            Ref.console.sendMessage("§7[§3Notes§7] Language " + Ref.lang.getString("language") + " succesfully loaded (lang_" + Ref.config.getString("lang") + ".yml)");
            
        } else {
            
            Ref.console.sendMessage("§7[§3Notes§7] Failed to load language file (lang_" + Ref.config.getString("lang") + ".yml) load Default language.(" + Ref.llang + "|" + Ref.nlang() + ")");
            
            if(!Ref.lang("EN")) {
                
                Ref.console.sendMessage("§7[§3Notes§7] Failed to load English language; trying to load default \"lang_EN.yml\"... (" + Ref.llang + "|" + Ref.nlang() + ")");
                
                // Renaming keeps the unloadable file as lang_EN_.yml. The copy then writes a fresh
                // file to the same path held in lang; FileOutputStream overwrites the old file
                // even if the rename failed.
                new File(pFolder + "/lang_EN.yml").renameTo(new File(  pFolder + "/lang_EN_.yml"));
                copy(getResource("lang_EN.yml"), lang);
                
                if(!Ref.lang("EN")) {
                    
                    Ref.console.sendMessage("§7[§3Notes§7] Failed to load language; disabling Notes plugin.(" + Ref.llang + "|" + Ref.nlang() + ")");
                    
                    this.health = false;
                    Bukkit.getPluginManager().disablePlugin(this);
            
                    return;
                    
                } else {
                    
                    Ref.console.sendMessage("§7[§3Notes§7] Default language loaded.");
                    
                }
                
            }

        }
        
        // Reached only when neither the Users-folder check nor the language chain returned early.
        SignData.init();
        
        console.sendMessage("§7[§3Notes§7] §6Notes has been loaded!");
            
    }
    
    public void onDisable() {
        
        ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
        
        // Cancels every scheduler task this plugin owns.
        Bukkit.getServer().getScheduler().cancelTasks(this);
        
        // health is true on a normal shutdown, so the long message prints; after a failed enable
        // only the short line is printed.
        if(this.health == true) {
            
            console.sendMessage("§7[§3Notes§7] §1Whoa, deja vu!");
            console.sendMessage("§7[§3Notes§7] §4What did you just say?");
            console.sendMessage("§7[§3Notes§7] §1Nothing, I just had a little deja vu.");
            console.sendMessage("§7[§3Notes§7] §4What did you see?");
            console.sendMessage("§7[§3Notes§7] §8What happened?");
            console.sendMessage("§7[§3Notes§7] §1A stop command went past us, and then another that looked just like it.");
            console.sendMessage("§7[§3Notes§7] §4How much like it, was it the same command?");
            console.sendMessage("§7[§3Notes§7] §1Might have been, I'm not sure.");
            console.sendMessage("§7[§3Notes§7] §5Switch, Apoc.");
            console.sendMessage("§7[§3Notes§7] §1What is it?");
            console.sendMessage("§7[§3Notes§7] §4Deja vu is usually a glitch in the Matrix. It happens when they shut down power.");
            console.sendMessage("§7[§3Notes§7] §6Oh my God.");
            console.sendMessage("§7[§3Notes§7] §5Let's go.");
            console.sendMessage("§7[§3Notes§7] §6They cut the power, it's a trap! Get out!");
            console.sendMessage("§7[§3Notes§7] §3GOOD BYE, \"Notes\"!");
            
        } else {
            
            console.sendMessage("§7[§3Notes§7] " + "Notes plugin disabled.");
            
        }
        
    }
    
    /**
     * Handles the command while Active is false. Only notes.* holders get past the check.
     * "Activate" reloads, and if the reloaded config now says Active, it swaps in NotesExecutor
     * and registers the listener. Any other argument prints instructions.
     */
    public static class NotesUnactive implements CommandExecutor {
    
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            
            // The braceless if covers the whole inner if/else, and every path inside it returns.
            // The permission-denied message is therefore reached only when the command name
            // differs or the permission is missing.
            if (cmd.getName().equalsIgnoreCase("Notes") && sender.hasPermission("notes.*"))
                  
                if (args.length >= 1 && args[0].equalsIgnoreCase("Activate")) {
                        
                    boolean langLoaded = false;
                    
                    // The reload's boolean result is used only to add the language-failure line if
                    // activation fails below.
                    if(NotesReload.command(sender, cmd, label, args, Main.pFolder)) {
                        
                        langLoaded = true;
                    
                    }
                    
                    if (Ref.config.getBoolean("Active")) {
                    
                        // Runs only once the reloaded config reports Active.
                        Connection.FstReload();
                        
                        // Checks that the Notes command belongs to a plugin named Notes before
                        // replacing its executor; otherwise the sender is told to reload or
                        // restart.
                        if (Bukkit.getPluginCommand("Notes").getPlugin().getName().equals("Notes")) {
                        
                            Bukkit.getPluginCommand("Notes").setExecutor(new NotesExecutor());
                            // The PlayerListener constructor registers its handlers, so the event
                            // handlers become live from this point on.
                            new PlayerListener(Ref.plugin);
                            sender.sendMessage(Ref.lang.getString("Reload_activated").replace("&", "§"));
                            
                            return true;
                        
                        } else {
                        
                            Ref.console.sendMessage("§7[§3Notes§7] §4[!!!] Failed to activate Notes, please make a /reload or restart the server [!!!]");
                            sender.sendMessage("§4[!!!] Failed to activate Notes, please make a /reload or restart the server [!!!]");
                            if (!langLoaded) {
                                sender.sendMessage("§4[!!!] Failed to load language [!!!]");
                            }
                            
                            return true;
                        
                        }
                        
                    } else {
                        
                        sender.sendMessage("§4[!!!] The plugin is not activated in the Config.yml [!!!]");
                        
                        return true;
                    
                    }
                        
                } else {
                    
                    sender.sendMessage("§4Notes is actually disabled, you should activate the plugin in the Config.yml\n§4Please note you should modify the Default.yml to create your own default notes.");
                    
                    // Players get a clickable message that runs /Notes Activate; other senders get
                    // the same text as plain chat.
                    if (sender instanceof Player) {
                        
                        Player player = (Player) sender;
                        
                        Tellraw.Message(player.getName(), "§4Type §5/Notes Activate §4to activate the plugin, if you turned true §4the activation in config.yml.", "/Notes Activate", "§3Click to take command");
                    
                    } else {
                        
                        sender.sendMessage("§4Type §5/Notes Activate §4to activate the plugin, if you turned true the activation in config.yml.");
                    
                    }
                        
                    return true;
                
                }
            
            sender.sendMessage("§4You don't have permission to access this command!");
            
            return true;
        
        }
    
    }
    
    /**
     * Active-mode executor. It requires notes, notes.* or op, and dispatches on the first
     * argument, compared ignoring case. A handler that returns false lets control run on through
     * the remaining checks, none of which can match, and ends at the unknown-command message.
     */
    public static class NotesExecutor implements CommandExecutor {
        
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            
            
            if ((cmd.getName().equalsIgnoreCase("Notes")) && (sender.hasPermission("notes") || sender.hasPermission("notes.*") || sender.isOp())) {
                
                // With no arguments, the usage line is sent and nothing else runs.
                if (args.length < 1) {
                    
                    sender.sendMessage("§4" + "/Notes <Read/Write/Delete/Resume/List/Listw/Check/Add/Set/Sign>");
                    
                    return true;
                
                }
                
                // Opens a test inventory of 9 * i slots. "Inv 3" gives 27 slots. "Inv 0", "Inv -2"
                // or a non-number give 9, and "Inv 7" or more gives the largest, 54. Only a player
                // can open one.
                if (args[0].equalsIgnoreCase("Inv")) {
                    
                    if (!(sender instanceof Player)) {
                        
                        sender.sendMessage("This command can only be used by Players.");
                        
                        return true;
                    
                    }
                    
                    // Stays 1 (9 slots) when no size is given or when the size fails to parse.
                    int i = 1;
                    
                    if (args.length >= 2) {
                        
                        try {
                            
                            i = Integer.parseInt(args[1]);
                            
                            if (i <= 0) {
                                
                                i = 1;
                            
                            } else if (i > 6) {
                                
                                i = 6;
                            
                            }
                        
                        } catch (NumberFormatException e) {
                            
                            sender.sendMessage("\"" + args[1] + "\" is not a valid number");
                        
                        }
                    
                    }
                    
                    // The cast is valid because non-players returned above.
                    Inventory inv = Bukkit.createInventory((InventoryHolder) sender, 9 * i, "Test inventory");
                    
                    Player P = (Player) sender;
                    
                    P.openInventory(inv);
                    
                    return true;
                
                }
                
                if ((!args[0].isEmpty()) && (args[0].equalsIgnoreCase("v") || args[0].equalsIgnoreCase("Version"))) {
                
                    // Shown unless the sender has notes.noversion and is not op. A non-op with
                    // that permission skips this block and ends at the unknown-command message.
                    if (!sender.hasPermission("notes.noversion") || sender.isOp()) {
                
                        sender.sendMessage("\n§7[§3Notes§7] Plugin created by §6ExampleAuthor");
                        
                        sender.sendMessage("\n§7 Actual version: §6" + Bukkit.getPluginManager().getPlugin("Notes").getDescription().getVersion());
                        
                        sender.sendMessage("§7 Official Topic: \n   §2http://plugin-page.example/");
                
                        sender.sendMessage("§7 Language: " + Ref.lang.getString("language") + " (" + Ref.config.getString("lang") + ")");
                        
                        sender.sendMessage("§7 Translation by §6" + Ref.lang.getString("author") + " §7made for version §6" + Ref.lang.getString("version") + "§7, description:\n§2§o   " + Ref.lang.getString("desc"));
                        
                        return true;
                    
                    }
                
                }
                
                // Each handler gets the full args, with the subcommand name still at index 0, plus
                // the data folder.
                if ((!args[0].isEmpty()) && args[0].equalsIgnoreCase("read")) {
    
                    if (Read.command(sender, cmd, label, args, pFolder))
                        
                        return true;
                    
                }
                    
                if ((!args[0].isEmpty()) && args[0].equalsIgnoreCase("Write")) {
    
                    if (Write.command(sender, cmd, label, args, pFolder))
                        
                        return true;
                    
                }
                
                if ((!args[0].isEmpty()) && args[0].equalsIgnoreCase("Check")) {
    
                    if (Check.command(sender, cmd, label, args, pFolder))
                        
                        return true;
                    
                }
    
                if ((!args[0].isEmpty()) && args[0].equalsIgnoreCase("Add")) {
    
                    if (Add.command(sender, cmd, label, args, pFolder))
                        
                        return true;
                    
                }
    
                if ((!args[0].isEmpty()) && args[0].equalsIgnoreCase("Delete")) {
    
                    if (Delete.command(sender, cmd, label, args, pFolder))
                        
                        return true;
                    
                }
                
                if ((!args[0].isEmpty()) && args[0].equalsIgnoreCase("Set")) {
    
                    if (Set.command(sender, cmd, label, args, pFolder))
                        
                        return true;
                    
                }
    
                if ((!args[0].isEmpty()) && args[0].equalsIgnoreCase("Resume")) {
    
                    if (Resume.command(sender, cmd, label, args, pFolder))
                        
                        return true;
                    
                }
                    
                if ((!args[0].isEmpty()) && args[0].equalsIgnoreCase("List")) {
    
                    if (List.command(sender, cmd, label, args, pFolder))
                        
                        return true;
                }
                
                if ((!args[0].isEmpty()) && args[0].equalsIgnoreCase("Listw")) {
    
                    if (Listw.command(sender, cmd, label, args, pFolder))
                        
                        return true;
                }
                
                // Reload's result is ignored; it always counts as handled.
                if ((!args[0].isEmpty()) && args[0].equalsIgnoreCase("Reload")) {
                    
                    NotesReload.command(sender, cmd, label, args, pFolder);
                    
                    return true;
                
                }
                
                if ((!args[0].isEmpty()) && args[0].equalsIgnoreCase("Sign")) {
                    
                    if(Sign.command(sender, cmd, label, args, pFolder))
                        
                        return true;
                    
                }
                
            }
            
            // Also reached by senders without permission, who get the same message as an unknown
            // subcommand.
            sender.sendMessage("Unkown command. Type \"/help\" for help.");
                
            return true;
        
        }
    
    }
    
    /**
     * Copies a stream into a file in 1 KB chunks and closes both streams. Any exception is printed
     * and swallowed, including a null stream when getResource finds no bundled file; the empty or
     * partial file is then deleted, so callers find no file and a later start copies it again.
     */
    public static void copy(InputStream in, File file) {
        
        try (OutputStream out = new FileOutputStream(file)) {
            
            byte[] buf = new byte[1024];
            int len;
            
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
            
                out.write(buf, 0, len);
            
            }
            
            out.close();
            
            in.close();
        
        } catch (Exception e) {
            
            // The stack trace goes to the server log; callers get no signal and only see whether
            // the file exists.
            e.printStackTrace();
            
            file.delete();
        
        }
    
    }
    
    /**
     * Runtime version of the language fallback used in onEnable, but it also reports each step to
     * the sender. It returns false only when the freshly copied EN file also fails to load, and it
     * does not disable the plugin. The messages come from lang keys; .@arg2 and .@arg1 are
     * replaced, then & becomes §. For example, with lang "FR" and language "French", "Lang_loaded"
     * gets "French" for .@arg2 and "FR" for .@arg1.
     */
    public static boolean lang(CommandSender sender) {
        
        if(Ref.lang(Ref.config.getString("lang"))) {
        
            Ref.console.sendMessage("§7[§3Notes§7] Language " + Ref.lang.getString("language") + " succesfully loaded (lang_" + Ref.config.getString("lang") + ".yml)");
            sender.sendMessage(Ref.lang.getString("Lang_loaded").replace(".@arg2", Ref.lang.getString("language")).replace(".@arg1", Ref.config.getString("lang")).replace("&", "§"));
            
        } else {
            
            Ref.console.sendMessage("§7[§3Notes§7] Failed to load language file (lang_" + Ref.config.getString("lang") + ".yml) load Default language.(" + Ref.llang + "|" + Ref.nlang() + ")");
            sender.sendMessage(Ref.lang.getString("Lang_failed").replace(".@arg1", Ref.config.getString("lang")).replace("&", "§"));
            
            if(!Ref.lang("EN")) {
                
                Ref.console.sendMessage("§7[§3Notes§7] Failed to load English language; trying to load default \"lang_EN.yml\"...(" + Ref.llang + "|" + Ref.nlang() + ")");
                sender.sendMessage(Ref.lang.getString("Lang_dfailed").replace("&", "§"));
                
                // The old file is kept as lang_EN_.yml before being overwritten, as in onEnable.
                new File(pFolder + "/lang_EN.yml").renameTo(new File(  pFolder + "/lang_EN_.yml"));
                // Being static, the method reaches the bundled resource through the plugin that
                // owns the Notes command.
                copy(Bukkit.getPluginCommand("Notes").getPlugin().getResource("lang_EN.yml"), new File(pFolder + "/lang_EN.yml"));
                
                if(!Ref.lang("EN")) {
                    
                    Ref.console.sendMessage("§7[§3Notes§7] Failed to load new language.(" + Ref.llang + "|" + Ref.nlang() + ")");
                    sender.sendMessage(Ref.lang.getString("Lang_nfailed").replace("&", "§"));
                    return false;
                    
                } else {
                    
                    Ref.console.sendMessage("§7[§3Notes§7] Default language loaded.");
                    sender.sendMessage(Ref.lang.getString("Lang_dloaded").replace("&", "§"));

                    
                }
                
            }
        
        }
        
        return true;
    
    }
    
}
