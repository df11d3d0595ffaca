/*
 * Keeps each world's registered signs in a static map from World to WorldSign and mirrors them in
 * Signs/SignData.yml under Worlds, then world name, then position key. init runs first: it makes
 * an empty WorldSign for each world in the file that is loaded, logs the rest, and schedules run
 * on the main thread through the Bukkit scheduler. run reloads the file, fills in each loaded
 * world's signs and the per-player index in pSign, and starts a SignCheck when Sign-autocheck is
 * on. saveSign and removeSign each reload the file, change one entry and save it.
 */
package me.solbedor.notes.signs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.solbedor.notes.Main;
import me.solbedor.notes.Ref;
import me.solbedor.notes.tools.Conv;

import net.minecraft.server.v1_8_R3.Position;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.YamlConfiguration;

public class SignData extends Thread{

	static private HashMap<World, WorldSign> WSigns = new HashMap<World, WorldSign>();
	static private YamlConfiguration Signs;
	
	static public void init() {
		File fSign = new File(Main.pFolder+"/Signs/SignData.yml");
		List<World> Worlds = Ref.server.getWorlds();
		Signs = YamlConfiguration.loadConfiguration(fSign);
		Set<String> cWorlds = ((MemorySection) Signs.get("Worlds")).getKeys(false);
		ArrayList<String> WorldNames = new ArrayList<String>();
		for(org.bukkit.World world : Worlds) {
			WorldNames.add(world.getName());
		}
		for(String world : cWorlds) {
			if(WorldNames.contains(world)) {
				WSigns.put(Ref.server.getWorld(world), new WorldSign(world));
			}else {
				Ref.console.sendMessage("§7[§3Notes§7] World '"+world+"' isn't loaded.");
			}
		}
		SignData t = new SignData();
		t.begin();
	}
	
	static public WorldSign getWorldSign(World world) {
		return WSigns.get(world);
	}
	
	static public WorldSign getWorldSign(Location loc) {
		return WSigns.get(loc.getWorld());
	}

	/**
	 * The note sign registered at that block of that world, or null.
	 */
	static public Sign getSign(Location loc) {
		WorldSign WS = getWorldSign(loc);
		// Block coordinates select the sign; a world with no WorldSign gives null rather than an
		// exception.
		return WS == null ? null : WS.getSign(new Position(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
	}
	
	static public Collection<WorldSign> getWorldSigns() {
		return WSigns.values();
	}
	
	static public void addSign(Sign s, World world) {
		WorldSign WS = WSigns.get(world);
		// A world without signs at load gets its WorldSign on first use.
		if(WS == null) {
			WS = new WorldSign(world);
			WSigns.put(world, WS);
		}
		saveSign(s, world);
		WS.addSign(s);
	}
	
	static public void saveSign(Sign s, World world) {
		File fSign = new File(Main.pFolder+"/Signs/SignData.yml");
		// The file is never created here; when it is missing the change is only logged, and
		// addSign still keeps the sign in memory.
		if(fSign.exists()) {
			YamlConfiguration sYml = YamlConfiguration.loadConfiguration(fSign);
			String root = world.getName()+"."+Conv.toPosition(s.getPos());
			sYml.set("Worlds."+root+".Name", s.getName());
			sYml.set("Worlds."+root+".Note", s.getNote());
			sYml.set("Worlds."+root+".Creator", s.getCreator());
			sYml.set("Worlds."+root+".MessageFormat", s.getMFormat());
			try {
				sYml.save(fSign);
			} catch (IOException e) {
				Ref.console.sendMessage("§7[§3Notes§7] Failed to save SignData.yml, see error:");
				e.printStackTrace();
			}
		}else {
			Ref.console.sendMessage("§7[§3Notes§7] ERROR! 'SignData.yml' doesn't exist!");
		}
	}
	
	static public void removeSign(Sign s, String world) {
		File fSign = new File(Main.pFolder+"/Signs/SignData.yml");
		if(fSign.exists()) {
			YamlConfiguration sYml = YamlConfiguration.loadConfiguration(fSign);
			String root = world+"."+Conv.toPosition(s.getPos());
			// Setting the path to null deletes the whole entry for that position, with all four
			// fields.
			sYml.set("Worlds."+root, null);
			try {
				sYml.save(fSign);
			} catch (IOException e) {
				Ref.console.sendMessage("§7[§3Notes§7] Failed to save SignData.yml, see error:");
				e.printStackTrace();
			}
		}else {
			Ref.console.sendMessage("§7[§3Notes§7] ERROR! 'SignData.yml' doesn't exist!");
		}
	}
	
	@SuppressWarnings("deprecation")
	public void begin() {
		Bukkit.getScheduler().runTask(Ref.plugin, this);
	}
	
	public void run() {
		File fSign = new File(Main.pFolder+"/Signs/SignData.yml");
		List<World> Worlds = Ref.server.getWorlds();
		Signs = YamlConfiguration.loadConfiguration(fSign);
		Set<String> cWorlds = ((MemorySection) Signs.get("Worlds")).getKeys(false);
		ArrayList<String> WorldNames = new ArrayList<String>();
		for(org.bukkit.World world : Worlds) {
			WorldNames.add(world.getName());
		}
		for(String world : cWorlds) {
			if(WorldNames.contains(world)) {
				// Reuses the WorldSign made by init, so signs added between init and run stay in
				// it.
				WorldSign WS = WSigns.get(Ref.server.getWorld(world));
				if(WS == null) {
					WSigns.put(Ref.server.getWorld(world), WS = new WorldSign(world));
				}
				Set<String> SSign = ((MemorySection) Signs.get("Worlds."+world)).getKeys(false);
				for(String Str : SSign) {
					Sign s = new Sign(Signs.getString("Worlds."+world+"."+Str+".Name"),
									  Signs.getString("Worlds."+world+"."+Str+".Note"),
									  Signs.getString("Worlds."+world+"."+Str+".Creator"),
									  Signs.getString("Worlds."+world+"."+Str+".MessageFormat"),
									  Conv.toPosition(Str)
									  );
					WS.addSign(s);
					// The per-player index starts empty and is rebuilt here from the file, so sign
					// limits count signs placed before a restart.
					pSign.add(s.getCreator(), Conv.toPosition(s.getPos()), WS.getWorldName());
				}
			}
		}
		if(Ref.config.getBoolean("Sign-autocheck")) {
			SignCheck t = new SignCheck();
			// No sender is given, so the check logs to the console but sends no summary.
			t.begin();
		}
	}
	
}
