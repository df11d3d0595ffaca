/*
 * Unregisters signs whose block is no longer a sign. run scans every WorldSign, logs each missing
 * sign's data to the console and then removes it through SignClick.Remove. begin hands run to the
 * Bukkit scheduler, so it runs on the server's main thread rather than as a new thread, and a
 * given sender gets the removal count.
 */
package me.solbedor.notes.signs;

import java.util.HashMap;
import java.util.Map;

import me.solbedor.notes.Ref;
import me.solbedor.notes.tools.Conv;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class SignCheck extends Thread{
	
	private CommandSender sender = null;
	
	private int removed = 0;
	
	public SignCheck() {}
	
	public SignCheck(CommandSender sender) {
		this.sender = sender;
	}
	
	@SuppressWarnings("deprecation")
	public void begin() {
		Bukkit.getScheduler().runTask(Ref.plugin, this);
	}

	private void End() {
		sender.sendMessage(Ref.lang.getString("Sign_checked").replace('&', '§').replace(".@arg3", String.valueOf(removed)));
	}
	
	@SuppressWarnings("deprecation")
	public void run() {
		HashMap<Sign, World> toRemove = new HashMap<Sign, World>();
		for(WorldSign WS : SignData.getWorldSigns()) {
			for(Sign S : WS.getSigns()) {
				Block b = WS.getWorld().getBlockAt(S.getXpos(), S.getYpos(), S.getZpos());
				// Sign posts, wall signs and the plain SIGN type all count as present.
				if(b.getType() != Material.SIGN_POST && b.getType() != Material.WALL_SIGN && b.getType() != Material.SIGN) {
					Ref.console.sendMessage("Sign at "+Conv.toPosition(S.getPos())+" in "+WS.getWorldName()+" doesn't exist, deleting... "
							+ "Sign data was (May need reformating):\n"+Conv.toPosition(S.getPos())+":\n"
							+ "  Name: "+S.getName()+"\n"
							+ "  Note: "+S.getNote()+"\n"
							+ "  Creator: "+S.getCreator()+"\n"
							+ "  MessageFormat: "+S.getMFormat());
					toRemove.put(S, WS.getWorld());
					removed++;
				}
			}
		}
		// Removal waits until the scan ends because SignClick.Remove deletes from the HashMap
		// whose values are being iterated, which would throw ConcurrentModificationException.
		for(Map.Entry<Sign, World> e : toRemove.entrySet()) {
			SignClick.Remove(e.getKey(), e.getValue());
		}
		if(sender != null) {
			End();
		}
	}
}
