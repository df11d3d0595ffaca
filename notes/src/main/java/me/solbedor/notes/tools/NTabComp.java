package me.solbedor.notes.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.solbedor.notes.Ref;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Class to add tabcomplete
 */
public class NTabComp implements TabCompleter{
	
	private static final List<String> CMD = Arrays.asList("Read","Write","Delete","Resume","List","Listw","Check","Add","Set","Sign");
	
	private static final List<String> SGN = Arrays.asList("Modify","Info","Amount","Check","Copy","Paste");

	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd,
			String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("Notes")){
			if(args.length==1){
				ArrayList<String> r = new ArrayList<String>();
				for (String c : CMD){
					if(c.toLowerCase().startsWith(args[0].toLowerCase()) && sender.hasPermission("notes."+c.toLowerCase())){
						r.add(c);
					}
				}
				return r;
			}else if(args.length==2){
				if(args[0].equalsIgnoreCase("Resume") || args[0].equalsIgnoreCase("List") || args[0].equalsIgnoreCase("Listw") || args[0].equalsIgnoreCase("Read")){
					return mPlayer(args[1]);
				}else if(args[0].equalsIgnoreCase("Delete") || args[0].equalsIgnoreCase("Add") || args[0].equalsIgnoreCase("Set")){
					return Player(args[1]);
				}else if(args[0].equalsIgnoreCase("Check")){
					List<String> r = Player(args[1]);
					r.addAll(0,Arrays.asList("Default","all"));
					return r;
				}else if(args[0].equalsIgnoreCase("Write")){
					return Player(args[1]);
				}else if(args[0].equalsIgnoreCase("Sign")){
					ArrayList<String> r = new ArrayList<String>();
					for (String c : SGN){
						if(c.toLowerCase().startsWith(args[1].toLowerCase()) && sender.hasPermission("notes.sign."+c.toLowerCase())){
							r.add(c);
						}
					}
					return r;
				}
			}else if(args.length==3){
				if(args[0].equalsIgnoreCase("Sign")){
					if((args[1].equalsIgnoreCase("Info") || args[1].equalsIgnoreCase("Copy") || args[1].equalsIgnoreCase("Paste")) 
							&& sender.hasPermission("notes.sign.playerpos")){
						return pPlayer(args[2]);
					}else if(args[1].equalsIgnoreCase("Amount")){
						return Player(args[2]);
					}else if(args[1].equalsIgnoreCase("Modify")){
						return Arrays.asList("1","2","3","4");
					}
				}else if(args[0].equalsIgnoreCase("Write")){
					return Player(args[2]);
				}
			}else if(args.length==4){
				if(args[0].equalsIgnoreCase("Sign") && (args[1].equalsIgnoreCase("Info") 
						|| args[1].equalsIgnoreCase("Copy") || args[1].equalsIgnoreCase("Paste"))){
					return World(args[3]);
				}
			}
		}
		return null;
	}
	
	/**
	 * method to add the "me" to the playername tabcompletion
	 * 
	 * @param name
	 * 			Playername
	 * @return
	 * 			playername with me if need
	 */
	private List<String> mPlayer(String name){
		List<String> r = Player(name);
		if("me".startsWith(name)){
			r.add(0,"me");
		}
		return r;
	}
	
	/**
	 * method to add "P:" to the playername for tabcomplete
	 * 
	 * @param name
	 * 			playername or "P:playername"
	 * @return
	 * 			"P:playername"
	 */
	private List<String> pPlayer(String name){
		List<String> r = Player(name.toLowerCase().startsWith("p:")?
				name.substring(2):name);
		for(int i = 0; i<r.size(); i++){
			r.set(i, "P:"+r.get(i));
		}
		return r;
	}
	
	/**
	 * method to get list of online players with the starting String
	 * 
	 * @param name
	 * 			start of the playername to complete
	 * @return
	 * 			list of playernames
	 */
	private List<String> Player(String name){
		ArrayList<String> r = new ArrayList<String>();
		for(Player p : Ref.server.getOnlinePlayers()){
			if(p.getName().toLowerCase().startsWith(name.toLowerCase())){
				r.add(p.getName());
			}
		}
		return r;
	}
	
	/**
	 * method to get list of worlds with the starting String
	 * 
	 * @param name
	 * 			start of the world name to complete
	 * @return
	 * 			list of world names
	 */
	private List<String> World(String name){
		ArrayList<String> r = new ArrayList<String>();
		for(World w : Ref.server.getWorlds()){
			if(w.getName().toLowerCase().startsWith(name.toLowerCase())){
				r.add(w.getName());
			}
		}
		return r;
	}

}
