package me.solbedor.notes.tellraw;

import me.solbedor.notes.Ref;

import org.bukkit.Bukkit;

/**
 * basic class for sending tellraw to users
 *
 */
public class Tellraw {

	/**
	 * sends a message to player
	 * 
	 * @param pName
	 *     name of the Player to get the message
	 * @param m
	 *     String which gets displayed to the user
	 *     - null will not display anything to the user
	 * @param scmd
	 *     String (not formated) which gets pasted into the users chat on click
	 *     - null generates no command
	 * @param hm
	 *     hovering Message (String) will show up if users hovers over the m (message)
	 *     - null to not have a hovering event
	 */
	public static void Message(String pName, String m, String scmd, String hm) {
		
		String cmd = "tellraw ";
		//check if m and pName are set
		if (m != null && pName != null) {
			//set message and color
			cmd += pName+" ["
					+ "\"\",{\"text\":\""+json(m)+"\","
							+ "\"color\":\"gray\"";
			if(scmd != null){
				//set commandEvent
				cmd += ",\"clickEvent\":{"
								+ "\"action\":\"suggest_command\","
								+ "\"value\":\""+json(scmd)+"\"}";
			}
			if(hm != null){
				//set hovering event
				cmd += ",\"hoverEvent\":{"
						+ "\"action\":\"show_text\","
						+ "\"value\":{"
							+ "\"text\":\"\","
							+ "\"extra\":["
								+ "{\"text\":\""+json(hm)+"\"}"
							+ "]"
						+ "}"
					+ "}";
			}
			cmd += "}]";
			Bukkit.getServer().dispatchCommand(Ref.console, cmd);
		}
	}

	/** The text as the inside of a JSON string: backslashes and quotes escaped. */
	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
