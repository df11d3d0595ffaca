/*
 * Exercises each /notes subcommand end to end, comparing the exact text sent to the console or to
 * a player, whose lines carry the player's name, and then reading the saved YAML to confirm what
 * was stored. One server runs active for the whole class with an op player joined first. Each test
 * creates its own players through player with only the permissions it needs, so the notes files
 * the tests touch don't overlap. Usage errors, refusals and repairs are checked as closely as the
 * successes.
 */
package me.solbedor.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The /notes subcommands, as the stand-in server dispatches them to NotesExecutor. Alice is op,
 * the others hold only what each test grants; each test keeps to its own players' files.
 */
class CommandsTest extends ServerTest {

	/**
	 * Runs once for the class, so the server, its files and the op player are shared by every test
	 * below.
	 */
	@BeforeAll
	static void activePlugin() throws Exception {
		start(true);
		run("join Alice", "op Alice");
	}


	@Test
	void notesAloneGivesUsageAndTheRestIsUnknownCommand() {
		// From the console the bare command gives the usage line, while an unknown subcommand gets
		// the server's own unknown-command reply.
		assertEquals("/Notes <Read/Write/Delete/Resume/List/Listw/Check/Add/Set/Sign>\n", run("notes"));
		assertEquals("Unkown command. Type \"/help\" for help.\n", run("notes foo"));
		run("join Nobody");
		// A player holding no notes permission gets the unknown-command reply even for the bare
		// command.
		assertEquals("[Nobody] Unkown command. Type \"/help\" for help.\n", run("as Nobody notes"));
	}

	@Test
	void versionShowsPluginAndLanguageUnlessHidden() {
		String out = run("notes version");
		assertTrue(out.contains("Actual version: 1.0"), out);
		assertTrue(out.contains("Language: English (EN)"), out);
		assertTrue(out.contains("Translation by ExampleAuthor made for version 1.0"), out);
		// notes.noversion hides the version subcommand, which then answers as unknown; "v" is
		// accepted as its short form.
		player("Hidden", "notes.noversion");
		assertTrue(run("as Hidden notes v").contains("Unkown command"));
	}

	@Test
	void invOpensNineSlotsTimesN() {
		// The inventory has nine slots per requested row, so 3 gives 27.
		assertEquals("[Alice] opened inventory \"Test inventory\" with 27 slots\n", run("as Alice notes inv 3"));
		// A negative row count still opens one row of 9 slots.
		assertTrue(run("as Alice notes inv -2").contains("with 9 slots"));
		assertTrue(run("as Alice notes inv x").contains("\"x\" is not a valid number"));
	}

	@Test
	void readShowsANoteAndPagesLists() {
		assertEquals("[Alice] Your note:\n[Alice] Rank (The player's rank.)\n[Alice] > Newcomer\n", run("as Alice notes read me Rank"));
		run("notes add Alice Long list a | b | c | d | e | f | g");
		// Seven items split into pages of five, the List-index in Config.yml, so page 2 holds f
		// and g and page 3 is refused.
		assertEquals("Note of Alice:\nLong (A note.) - page 2/2\n- f\n- g\n", run("notes read Alice Long 2"));
		assertTrue(run("notes read Alice Long 3").endsWith("There is only 2 page(s).\n"));
	}

	@Test
	void readChecksTheNoteLevelAndPrivateOwner() {
		player("Reader", "notes.read");
		// The bare notes.read is too low for Muted in another player's file, and the reply is the
		// same as for a note that doesn't exist.
		assertEquals("[Reader] Note not found.\n", run("as Reader notes read Alice Muted"));
		// The same permission reads the player's own Muted note.
		assertTrue(run("as Reader notes read me Muted").contains("[Reader] > false"));
		run("perm Reader notes.read.3");
		// notes.read.3 raises the level enough to read Muted in another player's file.
		assertTrue(run("as Reader notes read Alice Muted").contains("[Reader] > false"));
	}

	@Test
	void readErrors() throws Exception {
		// A dot is refused because YamlConfiguration reads it as a path separator and the name
		// would become nested sections.
		assertEquals("[Alice] A note name can't contain a dot.\n", run("as Alice notes read me a.b"));
		assertEquals("[Alice] Note not found.\n", run("as Alice notes read me Nope"));
		// A player without a file gets the /Notes Check hint with a click action.
		assertEquals("[Alice] Nemo: no note file yet. Use /Notes Check Nemo to create one. (click: /Notes Check Nemo)\n",
				run("as Alice notes read Nemo Rank"));
		player("Broken");
		// "public" is not a read format the plugin accepts, so reading reports a permission error
		// in that file and a generic failure.
		edit("Broken", "Notes.Rank.read", "public");
		assertEquals("[Notes] Broken.yml in note \"Rank\" has error in permission(s).\nAn error occurred! Check the server logs for details.\n",
				run("notes read Broken Rank"));
	}

	@Test
	void addSavesEachTypeWithTheDefaultNoteFields() {
		player("Adder");
		assertEquals("Added note Score of Adder with value 5.\n".replace("of Adder", "to Adder"), run("notes add Adder Score number 5"));
		// The uppercase OFF is still accepted, & colour codes are stored as §, and list values
		// split on the bars while keeping spaces inside an item.
		run("notes add Adder Flag toggle OFF", "notes add Adder Motto phrase Hello &aworld", "notes add Adder Shop list milk | eggs and ham");
		YamlConfiguration yml = yml("Users/Adder.yml");
		assertEquals(5, yml.getInt("Notes.Score.data"));
		assertEquals(false, yml.get("Notes.Flag.data"));
		assertEquals("Hello §aworld", yml.getString("Notes.Motto.data"));
		assertEquals(List.of("milk", "eggs and ham"), yml.getList("Notes.Shop.data"));
		// A note made by add gets default read, write and def values, checked here on the list
		// note.
		assertEquals("private.resume.1", yml.getString("Notes.Shop.read"));
		assertEquals("personal.5", yml.getString("Notes.Shop.write"));
		assertEquals("A note.", yml.getString("Notes.Shop.def"));
	}

	@Test
	void addErrors() {
		player("Adder2");
		// Rank comes from Default.yml, so every new file already has it.
		assertEquals("Adder2 already has a note named Rank.\n", run("notes add Adder2 Rank number 1"));
		assertEquals("'x' is not a valid number.\n", run("notes add Adder2 N number x"));
		assertEquals("'maybe' is not a valid toggle value (true/false, on/off).\n", run("notes add Adder2 N toggle maybe"));
		// An unknown type ends with the usage line and a click suggestion; endsWith allows earlier
		// lines.
		assertTrue(run("as Alice notes add Adder2 N kind 1").endsWith(
				"[Alice] /Notes Add Adder2 N <Number/Toggle/String/List> <value> (click: /notes add Adder2 N Number/Toggle/String/List)\n"));
		assertEquals("A note name can't contain a dot.\n", run("notes add Adder2 a.b number 1"));
		assertEquals("Nemo: no note file yet. Use /Notes Check Nemo to create one.\n", run("notes add Nemo N number 1"));
		assertEquals("/Notes Add <player> <note name> <note type> <...>\n", run("notes add Adder2 N"));
		// None of the failed adds leaves a note N behind.
		assertFalse(yml("Users/Adder2.yml").contains("Notes.N"));
	}

	@Test
	void writeAddsSetsAndDeletes() {
		player("Writer", "notes.write");
		run("notes add Writer Shop list milk | bread", "notes add Writer Text string abcdef", "notes add Writer Num number 2");
		// "me" names the sender's own file.
		assertEquals("[Writer] Added eggs to note Shop for you.\n", run("as Writer notes write add me Shop eggs"));
		// On a number note add sums, 2 + 3 = 5, and on a string note it appends after a space, so
		// "abcdef" becomes "abcdef gh".
		run("as Writer notes write add me Num 3", "as Writer notes write add me Text gh");
		run("as Writer notes write set me Shop 2 rye bread", "notes write set Writer Flag on");
		assertEquals("[Writer] Deleted line 1 (milk) of note Shop for you.\n", run("as Writer notes write delete me Shop 1"));
		// Deleting two characters from the beginning and one from the end turns "abcdef gh" into
		// "cdef g".
		run("as Writer notes write delete me Text begin 2", "as Writer notes write delete me Text end 1");
		YamlConfiguration yml = yml("Users/Writer.yml");
		assertEquals(List.of("rye bread", "eggs"), yml.getList("Notes.Shop.data"));
		assertEquals(5, yml.getInt("Notes.Num.data"));
		assertEquals("cdef g", yml.getString("Notes.Text.data"));
	}

	@Test
	void writeRefusals() {
		player("Writer2", "notes.write");
		run("notes add Writer2 Text string abc", "notes add Writer2 Flag toggle on");
		assertEquals("[Writer2] Note not found.\n", run("as Writer2 notes write set me Rank Boss"));
		// A toggle note can't be added to, only set.
		assertTrue(run("as Writer2 notes write add me Flag on").startsWith("[Writer2] Note Flag is a toggle; use /Notes Write set instead.\n"));
		assertEquals("[Writer2] 'x' is not a valid number.\n", run("as Writer2 notes write delete me Text begin x"));
		// Deleting all three characters of "abc" is refused, so a string note never becomes empty
		// this way.
		assertEquals("[Writer2] You can't delete every character; use /Notes Write set instead.\n", run("as Writer2 notes write delete me Text begin 3"));
		// A negative count is refused for both the beginning and the end.
		assertEquals("[Writer2] '-1' is not a valid number.\n", run("as Writer2 notes write delete me Text begin -1"));
		assertEquals("[Writer2] \"-1\" is not a valid number.\n", run("as Writer2 notes write delete me Text end -1"));
		// A missing count gives the usage line for delete.
		assertEquals("[Writer2] /Notes Write delete <Player> <Note> <(String) begin/end | (List) N° List> (String)<char number>\n",
				run("as Writer2 notes write delete me Text begin"));
		assertEquals("[Writer2] A toggle note has no characters or lines to delete; use /Notes Write set.\n", run("as Writer2 notes write delete me Flag 1"));
		assertEquals("Nemo: no note file yet. Use /Notes Check Nemo to create one.\n", run("notes write set Nemo Rank 1"));
	}

	@Test
	void setChangesReadWriteAndDefinition() {
		player("Setter");
		// Read formats may name resume and private in either order, followed by a level.
		assertEquals("Read permission of note Rank for Setter set to resume.private.4.\n", run("notes set Setter Rank read resume.private.4"));
		run("notes set Setter Rank write personal.2", "notes set Setter Rank def The &6rank");
		// The level must be joined by a dot, so "private4" is rejected.
		assertTrue(run("notes set Setter Rank read private4").contains("'private4' is not a valid read permission"));
		// "private" is a read keyword only; a write value takes personal or a bare level.
		assertTrue(run("notes set Setter Rank write private.2").contains("'private.2' is not a valid write permission"));
		// An unknown field gives the usage line with a click suggestion.
		assertEquals("[Alice] /Notes Set Setter Rank <read/write/def> \"hi\" (click: /Notes Set Setter Rank read/write/def \"hi\")\n",
				run("as Alice notes set Setter Rank say \"hi\""));
		YamlConfiguration yml = yml("Users/Setter.yml");
		assertEquals("resume.private.4", yml.getString("Notes.Rank.read"));
		assertEquals("personal.2", yml.getString("Notes.Rank.write"));
		assertEquals("The §6rank", yml.getString("Notes.Rank.def"));
	}

	@Test
	void deleteRemovesOnlyNotesThatDefaultDoesNotDefine() {
		player("Deleter");
		run("notes add Deleter Old number 3");
		// Before deleting, the values the note held are logged.
		assertEquals("[Notes] console delete the note \"Old\" from Deleter.yml with values:\nread: private.resume.1\nwrite: personal.5\ndef: A note.\ndata: 3\nDeleted note Old of Deleter.\n".replace("console", "CONSOLE"),
				run("notes delete Deleter Old"));
		// Notes defined by Default.yml are kept, so every file keeps the default set.
		assertEquals("Note Rank is a default note and can't be deleted.\n", run("notes delete Deleter Rank"));
		assertFalse(yml("Users/Deleter.yml").contains("Notes.Old"));
		assertTrue(yml("Users/Deleter.yml").contains("Notes.Rank"));
	}

	@Test
	void resumeShowsTheResumeNotesTheSenderMayRead() {
		player("Resumer", "notes.resume");
		String out = run("as Resumer notes resume Alice");
		assertTrue(out.startsWith("[Resumer] Resume notes (Alice):\n[Resumer] Rank (The player's rank.)"), out);
		assertFalse(out.contains("Todo"), out);
		assertTrue(run("as Resumer notes resume me").contains("[Resumer] - Build a house"));
		run("notes set Resumer Rank read 0", "notes set Resumer Kills read 0", "notes set Resumer Todo read 0");
		// Setting read to 0 on all three default notes takes each of them out of the resume,
		// leaving nothing to show.
		assertEquals("Resumer: no resume note to show.\n", run("notes resume Resumer"));
	}

	@Test
	void listAndListwShowReadableAndWritableNotes() {
		player("Lister", "notes.list", "notes.listw", "notes.write");
		assertEquals("[Lister] Readable notes (Alice), page 1 of 1:\n[Lister] - Rank\n[Lister] - Kills\n", run("as Lister notes list Alice"));
		assertEquals("[Lister] Writable notes (you), page 1 of 1:\n[Lister] - Todo\n", run("as Lister notes listw me"));
		assertEquals("[Lister] Alice has no note that you can write.\n", run("as Lister notes listw Alice"));
	}

	@Test
	void checkRepairsAPlayerFileAndDefault() throws Exception {
		player("Checked");
		// Seeds three faults: an invalid read on a default note, a missing default note, and an
		// invalid read on a note of the player's own.
		edit("Checked", "Notes.Rank.read", "public");
		edit("Checked", "Notes.Kills", null);
		edit("Checked", "Notes.Own.read", "x");
		edit("Checked", "Notes.Own.data", 1);
		// Each fault gets its own report line: a repair, an addition and a completion from
		// Default.yml.
		assertEquals("Repaired incorrect notes of Checked with the config defaults.\nAdded the missing default notes to Checked.\nCompleted notes of Checked from Default.yml.\n",
				run("notes check Checked"));
		YamlConfiguration yml = yml("Users/Checked.yml");
		assertEquals("resume.0", yml.getString("Notes.Rank.read"));
		// The broken read of the note outside Default.yml is replaced by the same default read
		// that add gives.
		assertEquals("private.resume.1", yml.getString("Notes.Own.read"));
		assertEquals(0, yml.getInt("Notes.Kills.data"));
		// A second check finds nothing, so the repair leaves a file that passes.
		assertEquals("No error found in the notes of Checked.\n", run("notes check Checked"));
		// A file without .yml in Users is skipped by check all instead of stopping it.
		Files.writeString(file("Users/notes.txt").toPath(), "not a notes file");
		String all = run("notes check all");
		assertTrue(all.contains("Skipped notes.txt: not a .yml file.\n") && all.endsWith("All player note files have been checked.\n"), all);
		assertEquals("Default.yml has no errors.\n", run("notes check default"));
	}

	@Test
	void checkCreatesTheFileOfAnOnlinePlayerWhoPlayedBefore() {
		// The join, quit and join give the server a record of a past play, so check can make a
		// file for a player whose file was deleted.
		run("join Again", "quit Again", "join Again");
		file("Users/Again.yml").delete();
		assertEquals("Created a note file for Again.\n", run("notes check Again"));
		assertEquals("Again", yml("Users/Again.yml").getString("Name"));
		assertEquals("Nemo has never played on this server or is not online.\n", run("notes check Nemo"));
	}

	@Test
	void reloadRebuildsConfigAndLanguage() throws Exception {
		Path config = file("Config.yml").toPath();
		String saved = Files.readString(config);
		// The changed List-index is picked up, and the unknown Extra key is dropped when
		// Config.yml is rewritten.
		Files.writeString(config, saved.replace("List-index: 5", "List-index: 2") + "Extra: 1\n");
		assertEquals("Config.yml reloaded.\n[Notes] Config.yml of Notes plugin has been reloaded.\n", run("notes reload"));
		assertEquals(2, Ref.config.getInt("List-index"));
		assertFalse(yml("Config.yml").contains("Extra"));
		assertTrue(run("notes reload lang").endsWith("Language loaded: English (EN).\n"));
		// Updating a language with no lang_XX.yml fails.
		assertTrue(run("notes reload update XX").endsWith("Could not update the language: file not found.\n"));
		String english = Files.readString(file("lang_EN.yml").toPath());
		Files.writeString(file("lang_XX.yml").toPath(), "Reload_updlang: Fertig.\n");
		// Once lang_XX.yml exists with one key, update keeps that translated value, adds every
		// other key, and leaves lang_EN.yml unchanged.
		assertTrue(run("notes reload update XX").endsWith("Fertig.\n"));
		assertEquals("Fertig.", yml("lang_XX.yml").getString("Reload_updlang"));
		assertEquals(Ref.nlang(), yml("lang_XX.yml").getKeys(false).size());
		assertEquals(english, Files.readString(file("lang_EN.yml").toPath()));
		// Restores English and the saved config, since later tests share this server.
		run("notes reload lang");
		Files.writeString(config, saved);
		run("notes reload");
	}

	/** Sets one value in a player's notes file. */
	private static void edit(String player, String path, Object value) throws Exception {
		// Setting null through YamlConfiguration removes the key, which the check test uses to
		// drop a whole note.
		YamlConfiguration yml = yml("Users/" + player + ".yml");
		yml.set(path, value);
		yml.save(file("Users/" + player + ".yml"));
	}
}
