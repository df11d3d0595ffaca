/*
 * Drives the plugin through console lines sent to one test server and checks the exact replies,
 * the sign blocks and the entries saved in Signs/SignData.yml. The server starts once for the
 * whole class with the plugin active, and Alice joins as op to own most of the signs. Each test
 * adds its own player with only the permissions it checks. All tests share that server and the
 * data file, so each keeps to its own x column and player names and does not depend on the order
 * the tests run in.
 */
package me.solbedor.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import me.solbedor.notes.signs.Sign;
import me.solbedor.notes.signs.SignData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Note signs: placing, reading, breaking and the /notes sign actions. Each test keeps to its own
 * players and blocks (x is the test's own column in "world").
 */
class SignsTest extends ServerTest {

	@BeforeAll
	static void activePlugin() throws Exception {
		// start(true) clears plugins/ and writes Config.yml with Active: true before loading, so
		// the notes commands run instead of the activation reply.
		start(true);
		// Alice gets no perm lines; the tests rely on her op status to place her signs and notes.
		run("join Alice", "op Alice");
	}


	private static boolean saved(String position) {
		// Signs are keyed by "x,y,z" under Worlds.<world>, and yml reloads the file on each call,
		// so this sees the latest write.
		return yml("Signs/SignData.yml").contains("Worlds.world." + position);
	}

	@Test
	void placingANotesSignMakesANoteSignUnderTheLimit() {
		// notes.sign.create.2 sets the limit that refuses the third sign below.
		player("Maker", "notes.sign.create", "notes.sign.create.2");
		// "me" on the second line is stored and shown as the placer's name, as the block dump
		// shows Maker.
		assertEquals("[Maker] Note sign created for note Rank of Maker.\n", run("sign Maker world 1 64 1 [notes]|me|Rank|"));
		assertEquals("world 1,64,1: SIGN_POST data 0 lines [[notes]|Maker|Rank|]\n", run("block world 1 64 1"));
		assertTrue(saved("1,64,1"));
		assertEquals("Maker", yml("Signs/SignData.yml").getString("Worlds.world.1,64,1.Creator"));
		// Maker lacks the Compact format, so the sign is still made with Default and counts toward
		// the limit; the "(2/2)" reply is placed versus limit.
		assertEquals("[Maker] You can't use that display format; the default format is used.\n[Maker] Note sign created for note Kills of Maker.\n",
				run("sign Maker world 1 64 2 [Notes]|me|Kills|Compact"));
		assertEquals("Default", yml("Signs/SignData.yml").getString("Worlds.world.1,64,2.MessageFormat"));
		assertEquals("[Maker] You can't place more note signs (2/2).\n", run("sign Maker world 1 64 3 [Notes]|me|Todo|"));
	}

	@Test
	void placingRefusals() {
		// notes.sign.create.* alone does not cover other players' notes; the next refusal lasts
		// until create.all is given.
		player("Maker2", "notes.sign.create", "notes.sign.create.*");
		assertEquals("[Maker2] You don't have permission to create a note sign for this player.\n", run("sign Maker2 world 2 64 1 [Notes]|Alice|Rank|"));
		run("perm Maker2 notes.sign.create.all");
		// The refusals come in this order: note readable, then note file exists, then the sign is
		// made.
		assertEquals("[Maker2] That note doesn't exist or you can't read it.\n", run("sign Maker2 world 2 64 1 [Notes]|Alice|Muted|"));
		assertEquals("[Maker2] Nemo has no note file, so no note sign was made.\n", run("sign Maker2 world 2 64 1 [Notes]|Nemo|Rank|"));
		assertEquals("[Maker2] Note sign created for note Muted of Maker2.\n", run("sign Maker2 world 2 64 1 [Notes]|me|Muted|"));
		assertFalse(saved("2,64,2"));
	}

	@Test
	void clickingShowsTheNoteInTheSignsFormat() {
		player("Clicker", "notes.sign.read");
		// The expected reply lists only a, b and c of the five entries.
		run("notes add Alice Chores list a | b | c | d | e", "notes set Alice Chores read 0");
		// The third sign is for Muted, which notes.sign.read alone does not let Clicker read.
		run("sign Alice world 3 64 1 [Notes]|me|Rank|Compact", "sign Alice world 3 64 2 [Notes]|me|Chores|", "sign Alice world 3 64 3 [Notes]|me|Muted|");
		assertEquals("[Clicker] Rank (Alice, The player's rank.): Newcomer\n", run("click Clicker world 3 64 1"));
		assertEquals("[Clicker] Note Chores of Alice (A note.): - a\n[Clicker] - b\n[Clicker] - c\n", run("click Clicker world 3 64 2"));
		assertEquals("[Clicker] You don't have permission to read this note.\n", run("click Clicker world 3 64 3"));
		// Empty becomes a list with its one entry deleted, so the click prints the header with
		// nothing after it.
		run("notes add Alice Empty list a", "notes set Alice Empty read 0", "notes write delete Alice Empty 1", "sign Alice world 3 64 6 [Notes]|me|Empty|");
		assertEquals("[Clicker] Note Empty of Alice (A note.): \n", run("click Clicker world 3 64 6"));
		// The note is deleted after its sign is made, so the click finds the sign but not the
		// note.
		run("notes add Alice Gone number 1", "sign Alice world 3 64 4 [Notes]|me|Gone|", "notes delete Alice Gone");
		assertEquals("[Clicker] The note of this sign no longer exists.\n", run("click Clicker world 3 64 4"));
		run("setblock world 3 64 5 SIGN_POST");
		// Written straight into the sign data, skipping the sign command, so the click reaches the
		// dot check.
		SignData.addSign(new Sign("Alice", "a.b", "Alice", 3, 64, 5), server.getWorld("world"));
		assertEquals("[Clicker] This sign's note name is invalid (it contains a dot).\n", run("click Clicker world 3 64 5"));
	}

	@Test
	void breakingANoteSignNeedsBreakPermissions() {
		player("Breaker");
		run("sign Alice world 4 64 1 [Notes]|me|Rank|", "sign Alice world 4 64 2 [Notes]|Breaker|Rank|");
		// The sign at 4,64,2 is for Breaker's own note, yet without notes.sign.break the break is
		// refused and cancelled.
		assertEquals("[Breaker] You can't break this note sign.\nbreak cancelled\n", run("break Breaker world 4 64 2"));
		run("perm Breaker notes.sign.break");
		// notes.sign.break is not enough for a sign whose note and placer are Alice;
		// notes.sign.break.other is.
		assertEquals("[Breaker] You can't break this note sign.\nbreak cancelled\n", run("break Breaker world 4 64 1"));
		run("perm Breaker notes.sign.break.other");
		assertEquals("[Breaker] Note sign removed.\n", run("break Breaker world 4 64 1"));
		assertFalse(saved("4,64,1"));
		assertEquals("world 4,64,1: AIR data 0\n", run("block world 4 64 1"));
	}

	@Test
	void breakingTheBlockUnderANoteSignRemovesTheSignsThatHangOnIt() throws Exception {
		player("Miner");
		// Wall sign data 5 faces east, so 6,64,1 hangs on the stone at 5,64,1 and 5,64,2 hangs on
		// 4,64,2, not on the stone.
		run("setblock world 5 64 1 STONE", "setblock world 5 65 1 SIGN_POST", "setblock world 6 64 1 WALL_SIGN 5", "setblock world 5 64 2 WALL_SIGN 5");
		run("sign Alice world 5 65 1 [Notes]|me|Rank|", "sign Alice world 6 64 1 [Notes]|me|Kills|", "sign Alice world 5 64 2 [Notes]|me|Todo|");
		// With Sign-block-destroy false, breaking the stone removes both signs on it, one message
		// each, though Miner has no break perms.
		assertEquals("[Miner] Note sign removed.\n[Miner] Note sign removed.\n", run("break Miner world 5 64 1"));
		assertFalse(saved("5,65,1") || saved("6,64,1"));
		assertTrue(saved("5,64,2"), "a wall sign facing east hangs on the block west of it");

		Path config = file("Config.yml").toPath();
		String saved = Files.readString(config);
		// Turned on and reloaded; breaking a block under a note sign now needs the break perms for
		// that sign.
		Files.writeString(config, saved.replace("Sign-block-destroy: false", "Sign-block-destroy: true"));
		run("notes reload", "setblock world 5 63 2 STONE", "setblock world 5 64 2 SIGN_POST");
		assertEquals("[Miner] You can't break this note sign.\nbreak cancelled\n", run("break Miner world 5 63 2"));
		assertTrue(saved("5,64,2"));
		// Both Alice's wall sign and Miner's own post sign rest on the stone at 5,63,4.
		run("perm Miner notes.sign.break", "perm Miner notes.sign.create", "perm Miner notes.sign.create.1",
				"setblock world 5 63 4 STONE", "setblock world 6 63 4 WALL_SIGN 5", "setblock world 5 64 4 SIGN_POST",
				"sign Alice world 6 63 4 [Notes]|me|Rank|", "sign Miner world 5 64 4 [Notes]|me|Rank|");
		// Alice's sign blocks the break, and Miner's own sign is kept as well.
		assertEquals("[Miner] You can't break this note sign.\nbreak cancelled\n", run("break Miner world 5 63 4"));
		assertTrue(saved("6,63,4") && saved("5,64,4"), "a later sign that may go doesn't undo the refusal");
		// The original text is written back and reloaded so later tests see Sign-block-destroy
		// false again.
		Files.writeString(config, saved);
		run("notes reload");
	}

	@Test
	void modifySetsALineOfTheNoteSignLookedAt() {
		player("Modder", "notes.sign.modify", "notes.sign.create", "notes.sign.create.*");
		run("sign Modder world 7 64 1 [Notes]|me|Rank|", "sign Alice world 7 64 2 [Notes]|me|Rank|", "setblock world 7 64 3 SIGN_POST");
		// modify acts on the block Modder is looking at, set here.
		run("look Modder world 7 64 1");
		assertEquals("[Modder] Sign line changed.\n", run("as Modder notes sign modify 4 &aHello there"));
		// The fourth line holds " &aHello there", leading space included, with the & code kept as
		// typed.
		assertEquals("world 7,64,1: SIGN_POST data 0 lines [[Notes]|Modder|Rank| &aHello there]\n", run("block world 7 64 1"));
		// A sign has four lines, so 5 gets the invalid-number reply.
		assertEquals("[Modder] '5' is not a valid number.\n", run("as Modder notes sign modify 5 x"));
		run("look Modder world 7 64 2");
		assertEquals("[Modder] You can't modify another player's note sign.\n", run("as Modder notes sign modify 1 x"));
		run("look Modder world 7 64 3");
		assertEquals("[Modder] This sign is not a note sign.\n", run("as Modder notes sign modify 1 x"));
		run("look Modder world 7 64 9");
		assertEquals("[Modder] You are not looking at a sign.\n", run("as Modder notes sign modify 1 x"));
	}

	@Test
	void infoTellsAboutTheNoteSignNamed() {
		player("Asker", "notes.sign.info");
		run("sign Alice world 8 64 1 [Notes]|me|Rank|Compact");
		// The same reply is expected whether the sign is named by coordinates, by look or by
		// P:<player>.
		String info = "Note sign at 8, 64, 1 in world: note Rank of Alice, placed by Alice, format Compact.\n";
		assertEquals("[Asker] " + info, run("as Asker notes sign info 8,64,1"));
		run("look Asker world 8 64 1");
		assertEquals("[Asker] " + info, run("as Asker notes sign info look"));
		run("tp Alice world 8 64 1");
		// Without notes.sign.info.playerpos the P: form is read as a bad position.
		assertEquals("[Asker] 'P:Alice' is not a valid position (x,y,z).\n", run("as Asker notes sign info P:Alice"));
		run("perm Asker notes.sign.info.playerpos");
		assertEquals("[Asker] " + info, run("as Asker notes sign info P:Alice"));
		assertEquals("[Asker] Player Nemo is not online.\n", run("as Asker notes sign info P:Nemo"));
		// Alice at -4.5 finds the sign at -5, so the player's position is floored; truncation
		// would give -4.
		run("sign Alice world -5 64 -5 [Notes]|me|Rank|Compact", "tp Alice world -4.5 64 -4.5");
		assertEquals("[Asker] Note sign at -5, 64, -5" + info.substring(info.indexOf(" in world")), run("as Asker notes sign info P:Alice"));
		assertEquals("[Asker] No note sign at 8, 64, 9 in world.\n", run("as Asker notes sign info 8,64,9"));
		// The reply does not tell an empty world from a missing one.
		assertEquals("[Asker] No note signs found in that world (or the world doesn't exist).\n", run("as Asker notes sign info 8,64,1 world_nether"));
		assertTrue(run("as Asker notes sign info 8,64").endsWith("[Asker] '8,64' is not a valid position (x,y,z).\n"));
	}

	@Test
	void amountCountsTheSignsPlacedAgainstTheLimit() {
		player("Counter", "notes.sign.amount", "notes.sign.create", "notes.sign.create.3");
		run("sign Counter world 9 64 1 [Notes]|me|Rank|");
		assertEquals("[Counter] Counter: 1 note sign(s) placed, limit 3 (-1 = no limit).\n", run("as Counter notes sign amount"));
		// The console must name a player and gets the usage line without one.
		assertEquals("/Notes Sign Amount <Player>\n", run("notes sign amount"));
		// For the console the reply has no [Counter] prefix.
		assertEquals("Counter: 1 note sign(s) placed, limit 3 (-1 = no limit).\n", run("notes sign amount Counter"));
	}

	@Test
	void checkRemovesTheDataOfSignsWhoseBlockIsGone() {
		// Replacing the sign with stone leaves its data entry behind for check to find.
		run("sign Alice world 10 64 1 [Notes]|me|Rank|", "setblock world 10 64 1 STONE");
		String out = run("notes sign check");
		// Only the start and end are checked, so other report lines may come between.
		assertTrue(out.startsWith("Checking note signs...\nSign at 10,64,1 in world doesn't exist, deleting..."), out);
		assertTrue(out.endsWith("Note sign check done: 1 missing sign(s) removed.\n"), out);
		assertFalse(saved("10,64,1"));
	}

	@Test
	void copyAndPasteANoteSign() {
		player("Copier", "notes.sign.copy", "notes.sign.paste", "notes.sign.read");
		assertEquals("[Copier] You haven't copied a note sign yet.\n", run("as Copier notes sign paste 11,64,2"));
		run("sign Alice world 11 64 1 [Notes]|me|Rank|Compact", "setblock world 11 64 2 SIGN_POST");
		// The copy is accepted both with and without the world name before True.
		assertEquals("[Copier] Note sign copied.\n", run("as Copier notes sign copy 11,64,1 world True"));
		assertEquals("[Copier] Note sign copied.\n", run("as Copier notes sign copy 11,64,1 True"));
		// The pasted sign keeps Alice's note and format, but Copier becomes its creator.
		assertEquals("[Copier] Note sign pasted at 11,64,2.\n", run("as Copier notes sign paste 11,64,2 True"));
		assertEquals("world 11,64,2: SIGN_POST data 0 lines [[Notes]|Alice|Rank|Compact]\n", run("block world 11 64 2"));
		assertEquals("Copier", yml("Signs/SignData.yml").getString("Worlds.world.11,64,2.Creator"));
		assertEquals("[Copier] Rank (Alice, The player's rank.): Newcomer\n", run("click Copier world 11 64 2"));
		// Without True, pasting onto a note sign only warns and names the placer.
		assertEquals("[Copier] There is already a note sign here, placed by Alice. Add True to replace it.\n", run("as Copier notes sign paste 11,64,1"));
		// True alone is refused until notes.sign.paste.overwrite is held.
		assertEquals("[Copier] You can't replace an existing note sign.\n", run("as Copier notes sign paste 11,64,1 True"));
		run("perm Copier notes.sign.paste.overwrite");
		assertEquals("[Copier] Replaced the note sign of Alice at 11,64,1.\n", run("as Copier notes sign paste 11,64,1 True"));
		assertEquals("Copier", yml("Signs/SignData.yml").getString("Worlds.world.11,64,1.Creator"));
	}

	@Test
	void copyRefusals() {
		player("Copier2", "notes.sign.copy");
		run("look Copier2 world 12 64 1");
		assertEquals("[Copier2] No note sign at 12,64,1 in world.\n", run("as Copier2 notes sign copy"));
		// world_nether is taken as a world with no signs, while "nowhere" is folded into the
		// position text and rejected.
		assertEquals("[Copier2] There are no note signs in world world_nether.\n", run("as Copier2 notes sign copy 1,1,1 world_nether"));
		assertEquals("[Copier2] '1,1,1 nowhere' is not a valid position (x,y,z).\n", run("as Copier2 notes sign copy 1,1,1 nowhere"));
		assertEquals("[Copier2] 'x' is not a valid position (x,y,z).\n", run("as Copier2 notes sign copy x"));
		// For copy the P: form needs notes.sign.playerpos, not the info permission.
		run("perm Copier2 notes.sign.playerpos");
		assertEquals("[Copier2] Player Nemo is not online.\n", run("as Copier2 notes sign copy P:Nemo"));
		// With no position the copy uses the looked-at block, which the console doesn't have.
		assertEquals("This command can only be used by Players.\n", run("notes sign copy"));
	}
}
