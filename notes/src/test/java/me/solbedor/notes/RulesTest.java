/*
 * Calls the plugin's rule helpers directly on a server started inactive. The tests cover
 * permission levels and sign limits read from granted permissions, the error code CheckList gives
 * for each kind of bad note field, and position and list conversion in Conv, where a bad input
 * gives null.
 */
package me.solbedor.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import me.solbedor.notes.tools.CheckList;
import me.solbedor.notes.tools.Conv;
import me.solbedor.notes.tools.PermissionsLevel;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: permission levels, sign limits, note field formats and positions. */
class RulesTest extends ServerTest {

	@BeforeAll
	static void plugin() throws Exception {
		start(false);
	}

	@Test
	void levelIsTheHighestDigitHeldAndNotesStarIsNine() {
		run("join Lev", "perm Lev notes.read.2", "perm Lev notes.read.7", "perm Lev notes.write.3", "join Star", "perm Star notes.*", "join Zero");
		// The levels held are 2 and 7, so the highest is 7; notes.write.3 has another prefix and
		// is ignored.
		assertEquals(7, PermissionsLevel.level(server.getPlayer("Lev"), "notes.read."));
		// notes.* counts as the top level, 9, and a player with none gives 0.
		assertEquals(9, PermissionsLevel.level(server.getPlayer("Star"), "notes.read."));
		assertEquals(0, PermissionsLevel.level(server.getPlayer("Zero"), "notes.read."));
	}

	@Test
	void signLimitIsTheLargestCreateNumberAndStarIsUnlimited() {
		run("join Lim", "perm Lim notes.sign.create.3", "perm Lim notes.sign.create.12", "perm Lim notes.sign.create.all", "join Inf", "perm Inf notes.sign.create.*");
		// Of 3, 12 and all, only the numbers count, so the limit is 12; create.* gives -1, the
		// unlimited value.
		assertEquals(12, PermissionsLevel.signAmount(server.getPlayer("Lim")));
		assertEquals(-1, PermissionsLevel.signAmount(server.getPlayer("Inf")));
		assertEquals(0, PermissionsLevel.signAmount("Offline"));
	}

	@Test
	void checkNotesFlagsEachInvalidField() {
		YamlConfiguration yml = new YamlConfiguration();
		note(yml, "Good", "private.resume.3", "personal.5", "text", List.of("a"));
		note(yml, "Both", "resume.private.0", "5", "text", true);
		note(yml, "BadRead", "private3", "5", "text", 1);
		note(yml, "BadWrite", "3", "private.5", "text", "x");
		note(yml, "NoDigit", "resume.x", "personal.x", 4, null);
		assertEquals(0, CheckList.checkNotes("Good", yml));
		assertEquals(0, CheckList.checkNotes("Both", yml));
		assertEquals(1, CheckList.checkNotes("BadRead", yml));
		assertEquals(2, CheckList.checkNotes("BadWrite", yml));
		// A bad read gives 1 and a bad write 2; a note whose every field fails, or that doesn't
		// exist, gives 15.
		assertEquals(15, CheckList.checkNotes("NoDigit", yml));
		assertEquals(15, CheckList.checkNotes("Missing", yml));
	}

	private static void note(YamlConfiguration yml, String note, String read, String write, Object def, Object data) {
		yml.set("Notes." + note + ".read", read);
		yml.set("Notes." + note + ".write", write);
		yml.set("Notes." + note + ".def", def);
		yml.set("Notes." + note + ".data", data);
	}

	@Test
	void positionsParseFromXYZ() {
		assertEquals("1,-64,3", Conv.toPosition(Conv.toPosition("1,-64,3")));
		assertEquals("4,5,6", Conv.toPosition(Conv.toPosition("world_nether", "4,5,6")));
		// With "1,2", y parses from "1", then no comma is left and substring(0, -1) throws, so
		// toPosition returns null.
		assertNull(Conv.toPosition("1,2"));
		assertNull(Conv.toPosition("1,a,3"));
		// No world named nowhere is loaded, so the position is never parsed.
		assertNull(Conv.toPosition("nowhere", "1,2,3"));
		// toArray cuts items from the end and puts each first, so the order of the input is kept.
		assertEquals(List.of("Ann", "Bob", "Cy"), Conv.toArray("Ann,Bob,Cy"));
	}
}
