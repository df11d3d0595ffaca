package me.solbedor.notes.signs;

import me.solbedor.notes.commands.SignPaste;
import me.solbedor.notes.tools.Conv;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A note sign copied by a player, kept by SignPaste until that player copies another.
 */
public class cSign {

	private String Name, Note, MFormat, Creator;
	// The four text lines of the copied sign block; null when the text wasn't copied.
	private String[] Lines;

	public cSign(Sign S, Player player, boolean txt) {
		Name = S.getName();
		Note = S.getNote();
		MFormat = S.getMFormat();
		Creator = player.getName();
		if (txt) {
			for (WorldSign WS : SignData.getWorldSigns()) {
				if (WS.getSign(S.getPos()) == S) {
					Block b = WS.getWorld().getBlockAt(S.getXpos(), S.getYpos(), S.getZpos());
					if (b.getState() instanceof org.bukkit.block.Sign)
						Lines = ((org.bukkit.block.Sign) b.getState()).getLines().clone();
				}
			}
		}
		SignPaste.addCopy(player, this);
	}

	/**
	 * Registers the copy as the note sign at this block, replacing the one there.
	 */
	public void makeSign(Location loc) {
		World world = loc.getWorld();
		Sign old = SignData.getSign(loc);
		if (old != null)
			SignClick.Remove(old, world);
		Sign S = new Sign(Name, Note, Creator, MFormat, loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
		SignData.addSign(S, world);
		pSign.add(Creator, Conv.toPosition(S.getPos()), world.getName());
		if (Lines != null && loc.getBlock().getState() instanceof org.bukkit.block.Sign) {
			org.bukkit.block.Sign block = (org.bukkit.block.Sign) loc.getBlock().getState();
			for (int i = 0; i < Lines.length; i++)
				block.setLine(i, Lines[i]);
			block.update();
		}
	}
}
