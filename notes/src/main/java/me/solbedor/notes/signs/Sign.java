/*
 * Holds one note sign's data: which user file and note it shows, who placed it, its display format
 * and its block coordinates. Constructors without a format take the configured default. Sign does
 * not override equals or hashCode, so collections of Signs compare them by identity.
 */
package me.solbedor.notes.signs;

import me.solbedor.notes.Ref;

import net.minecraft.server.v1_8_R3.Position;

public class Sign {

	/**
	 * As SignClick reads them, Name picks the Users/<Name>.yml file, Note a key under Notes in it,
	 * and MFormat a Sign_note_display entry in the language file.
	 */
	private String Name, Note, Creator, MFormat;
	private int Xpos, Ypos, Zpos;
	
	public Sign(String Name, String Note, String Creator, int Xpos, int Ypos, int Zpos) {
		this.Name = Name;
		this.Note = Note;
		this.Creator = Creator;
		// The default is copied in when the sign is built, so a later change to the config does
		// not alter existing signs.
		this.MFormat = Ref.config.getString("Default-sign.MessageFormat");
		this.Xpos = Xpos;
		this.Ypos = Ypos;
		this.Zpos = Zpos;
	}
	public Sign(String Name, String Note, String Creator, Position Pos) {
		this.Name = Name;
		this.Note = Note;
		this.Creator = Creator;
		this.MFormat = Ref.config.getString("Default-sign.MessageFormat");
		// The cast truncates toward zero, so 4.9 becomes 4 and -4.9 becomes -4.
		this.Xpos = (int) Pos.getX();
		this.Ypos = (int) Pos.getY();
		this.Zpos = (int) Pos.getZ();
	}
	public Sign(String Name, String Note, String Creator, String Messageformat, int Xpos, int Ypos, int Zpos) {
		this.Name = Name;
		this.Note = Note;
		this.Creator = Creator;
		this.MFormat = Messageformat;
		this.Xpos = Xpos;
		this.Ypos = Ypos;
		this.Zpos = Zpos;
	}
	public Sign(String Name, String Note, String Creator, String Messageformat, Position Pos) {
		this.Name = Name;
		this.Note = Note;
		this.Creator = Creator;
		this.MFormat = Messageformat;
		this.Xpos = (int) Pos.getX();
		this.Ypos = (int) Pos.getY();
		this.Zpos = (int) Pos.getZ();
	}
	
	public void setName(String Name) {
		this.Name = Name;
	}
	public void setNote(String Note) {
		this.Note = Note;
	}
	public void setCreator(String Creator) {
		this.Creator = Creator;
	}
	public void setMFormat(String MFormat) {
		this.MFormat = MFormat;
	}
	public void setPos(Position Pos) {
		this.Xpos = (int) Pos.getX();
		this.Ypos = (int) Pos.getY();
		this.Zpos = (int) Pos.getZ();
	}
	public void setX(int Xpos) {
		this.Xpos = Xpos;
	}
	public void setY(int Ypos) {
		this.Ypos = Ypos;
	}
	public void setZ(int Zpos) {
		this.Zpos = Zpos;
	}
	
	public String getName() {
		return this.Name;
	}
	public String getNote() {
		return this.Note;
	}
	public String getCreator() {
		return this.Creator;
	}
	public String getMFormat() {
		return this.MFormat;
	}
	public Position getPos() {
		return new Position(this.Xpos, this.Ypos, this.Zpos);
	}
	public int getXpos() {
		return this.Xpos;
	}
	public int getYpos() {
		return this.Ypos;
	}
	public int getZpos() {
		return this.Zpos;
	}
	
}
