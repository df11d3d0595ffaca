/*
 * Indexes signs by creator name, then world name, to a set of position strings, so Create can
 * compare a player's sign count with their limit. SignData.run fills it at load and SignClick
 * updates it on create and remove.
 */
package me.solbedor.notes.signs;

import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.entity.Player;

public class pSign {
	
	static private HashMap<String, HashMap<String, HashSet<String>>> PSigns = new HashMap<String, HashMap<String, HashSet<String>>>();

	static public boolean add(String Player, String Sign, String World) {
		// Counts commas by the length difference; only a string with exactly two, such as "1,2,3",
		// is stored, otherwise false is returned.
		if(Sign.length()-Sign.replace(",", "").length() == 2) {
			HashMap<String, HashSet<String>> HM = PSigns.get(Player);
			if(HM == null) {
				HM = new HashMap<String, HashSet<String>>();
				PSigns.put(Player, HM);
			}
				
			HashSet<String> AS = HM.get(World);
			if(AS == null) {
				AS = new HashSet<String>();
				HM.put(World, AS);
			}
			
			AS.add(Sign);
			return true;
		}
		return false;
	}
	
	static public void remove(String Player, String Sign, String World) {
		PSigns.get(Player).get(World).remove(Sign);
	}
	
	static public int getSignCount(String Player) {
		if(PSigns.get(Player) == null) {
			return 0;
		}else {
			int N = 0;
			for(HashSet<String> AS : PSigns.get(Player).values()) {
				// Sums over all worlds: two signs in one world and one in another give 3.
				N = N+AS.size();
			}
			return N;
		}
	}
	
	static public int getSignCount(Player Player) {
		return getSignCount(Player.getName());
	}
	
	static public HashMap<String, HashSet<String>> getSigns(String Player) {
		return PSigns.get(Player) != null ? PSigns.get(Player) : null;
	}
	
	static public boolean hasSignW(String Player, String World) {
		return PSigns.get(Player) != null ? PSigns.get(Player).containsKey(World) : false;
	}
	
}
