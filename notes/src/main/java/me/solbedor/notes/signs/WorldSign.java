/*
 * Holds the signs of one world keyed by the position string from Conv.toPosition, so there is at
 * most one sign per block. Only the world name is kept; getWorld asks the server each time and
 * gives null for a world that is not loaded.
 */
package me.solbedor.notes.signs;

import java.util.Collection;
import java.util.HashMap;

import me.solbedor.notes.Ref;
import me.solbedor.notes.tools.Conv;

import net.minecraft.server.v1_8_R3.Position;

import org.bukkit.World;

public class WorldSign {

	private String WorldName;
	
	private HashMap<String, Sign> SignsPos = new HashMap<String, Sign>();
	
	public WorldSign(String World) {
		WorldName = World;
	}
	
	public WorldSign(World World) {
		WorldName = World.getName();
	}

	public String getWorldName() {
		return WorldName;
	}
	
	public World getWorld() {
		return Ref.server.getWorld(WorldName);
	}

	public Sign addSign(Sign S) {
		// Returns the sign that was replaced at that position, or null.
		return SignsPos.put(Conv.toPosition(S.getPos()), S);
	}

	public void removeSign(Position Pos) {
		SignsPos.remove(Conv.toPosition(Pos));
	}
	
	public void removeSign(Sign S) {
		SignsPos.remove(Conv.toPosition(S.getPos()));
	}
	
	public Sign getSign(Position Pos) {
		return SignsPos.get(Conv.toPosition(Pos));
	}
	
	public Collection<Sign> getSigns(){
		return SignsPos.values();
	}
}
