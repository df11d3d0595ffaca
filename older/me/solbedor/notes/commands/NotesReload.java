/*
 * Handles the reload sub-command. After a permission check it loads Config.yml from the plugin
 * data folder and checks the default read and write permission strings. Only when both pass does
 * it replace the shared Main.config with a freshly loaded copy. Any failed check sends
 * Reload_wrong_permission with the bad value and leaves Main.config unchanged. After a successful
 * reload, the language is reloaded through Main.lang when the lang key changed or the arguments
 * were reload lang.
 */
package me.solbedor.notes.commands;

import java.io.File;

import me.solbedor.notes.Main;
import me.solbedor.notes.Ref;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class NotesReload {
    public static boolean command(CommandSender sender, Command cmd, String label, String[] args, File pFolder) {
        /*
		 *	Command : /Notes reload
		 *	Permission : notes.reload
		 */
    	//If the user doesn't have permission
    	if(!sender.hasPermission("notes.reload") && !sender.hasPermission("notes.*")){
    		sender.sendMessage(Ref.lang.getString("No_permission"));
    		return true;
    	}
    	// This copy is only used for the checks below; Main.config is swapped further down, and
    	// only after both values pass.
    	YamlConfiguration vConf = YamlConfiguration.loadConfiguration(new File(pFolder + "/Config.yml"));
    	String read = vConf.getString("Default-note.read");
    	String write = vConf.getString("Default-note.write");
    	try{
    		// The last character must parse as the note level digit; a missing key lands in the
    		// null branch and an empty string in the index branch.
    		Integer.parseInt(read.substring(read.length()-1,read.length()));
    	}catch(NumberFormatException | StringIndexOutOfBoundsException err){
    		sender.sendMessage(Ref.lang.getString("Reload_wrong_permission").replace(" .+a1 ", read));
    		return true;
    	}catch(NullPointerException err){
    		sender.sendMessage(Ref.lang.getString("Reload_wrong_permission").replace(" .+a1 ", String.valueOf(read)));
    		return true;
    	}
    	//Expected length: the level digit plus the optional prefixes
    	int readLength = 1;
    	// Each optional prefix adds its own length, so private.3 gives 9 and resume.private.3
    	// gives 16; any other extra text makes the lengths differ and is rejected.
    	if(read.contains("private.")){readLength = readLength + 8;}
    	if(read.contains("resume.")){readLength = readLength + 7;}
    	if(readLength != read.length()){
    		sender.sendMessage(Ref.lang.getString("Reload_wrong_permission").replace(" .+a1 ", read));
    		return true;
    	}
    	try{
    		Integer.parseInt(write.substring(write.length()-1,write.length()));
    	}catch(NumberFormatException | StringIndexOutOfBoundsException err){
    		sender.sendMessage(Ref.lang.getString("Reload_wrong_permission").replace(" .+a1 ", write));
    		return true;
    	}catch(NullPointerException err){
    		sender.sendMessage(Ref.lang.getString("Reload_wrong_permission").replace(" .+a1 ", String.valueOf(write)));
    		return true;
    	}
    	int writeLength = 1;
    	// Only the personal. prefix is allowed for write, so 2 (length 1) and personal.2 (length
    	// 10) pass.
    	if(write.contains("personal.")){writeLength = writeLength + 9;}
    	if(writeLength != write.length()){
    		sender.sendMessage(Ref.lang.getString("Reload_wrong_permission").replace(" .+a1 ", write));
    		return true;
    	}else{
    		// The old lang value is captured before the swap so a change of language can be
    		// detected afterwards.
    		String lang = Main.config.getString("lang");
    		Main.config = YamlConfiguration.loadConfiguration(new File(pFolder + "/Config.yml"));
    		sender.sendMessage(Ref.lang.getString("Reload_reloaded"));
    		Ref.console.sendMessage("§7[§3Notes§7] Config.yml of Notes plugin has been reloaded.");
    		boolean langArg = false;
    		if(args.length >= 2 && args[1].equalsIgnoreCase("lang") && args[0].equalsIgnoreCase("reload")){
    			langArg = true;
    		}
    		if(!lang.equals(Main.config.getString("lang")) || langArg){
    			// A failed language load is the only path in this method that returns false.
    			if(!Main.lang(sender)){return false;}
    		}
    		return true;
    	}
    }
}
