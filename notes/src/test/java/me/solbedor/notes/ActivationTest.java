/*
 * Drives the plugin through typed commands and compares the exact console and player output. The
 * tests cover four things: a plugin started inactive refusing commands until Config.yml says
 * Active and /notes activate runs, joins creating or renaming notes files, inactive-mode joins
 * hinting to admins only, and tab completion offering just what the sender's permissions and the
 * online players allow. Each test starts its own server; the start(false) tests begin with the
 * plugin disabled.
 */
package me.solbedor.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Activation, the login checks and tab completion. */
class ActivationTest extends ServerTest {

	private static final String DISABLED = "Notes is actually disabled, you should activate the plugin in the Config.yml\n"
			+ "Please note you should modify the Default.yml to create your own default notes.\n";

	/**
	 * Flips the Active line of Config.yml by plain text replacement, so it changes the file only
	 * when it holds the opposite value; the tests then run a reload or activate command for the
	 * change to take effect.
	 */
	private static void setActive(boolean active) throws Exception {
		Path config = file("Config.yml").toPath();
		Files.writeString(config, Files.readString(config).replace("Active: " + !active, "Active: " + active));
	}

	@Test
	void activateInstallsTheCommandsAndTheLoginCheck() throws Exception {
		start(false);
		run("join Admin", "perm Admin notes.*", "join Other", "perm Other notes");
		// The disabled notice reaches a player with each of its lines prefixed by the player's
		// name, which the multiline regex rebuilds from the console text.
		assertEquals(DISABLED.replaceAll("(?m)^", "[Admin] ").replace("[Admin] \n", "")
				+ "[Admin] Type /Notes Activate to activate the plugin, if you turned true the activation in config.yml. (click: /Notes Activate)\n",
				run("as Admin notes read me Rank"));
		// The plain notes permission alone is not enough for the bare command while the plugin is
		// disabled.
		assertEquals("[Other] You don't have permission to access this command!\n", run("as Other notes"));
		assertTrue(run("notes activate").endsWith("[!!!] The plugin is not activated in the Config.yml [!!!]\n"));
		// The failed activation has not run the login check, so no notes file exists yet.
		assertFalse(file("Users/Admin.yml").exists());

		setActive(true);
		assertTrue(run("as Admin notes activate").endsWith("[Admin] Notes has been activated.\n"));
		// Activation runs the login check for every online player, so both joined players get a
		// file without joining again.
		assertTrue(file("Users/Admin.yml").exists() && file("Users/Other.yml").exists());
		assertEquals("[Admin] /Notes <Read/Write/Delete/Resume/List/Listw/Check/Add/Set/Sign>\n", run("as Admin notes"));
		// A later join printing the creation message shows that the join listener was registered
		// by the activation.
		assertTrue(run("join Third").contains("Notes file created for Third."), "PlayerListener is registered");
	}

	@Test
	void loginCreatesTheNotesFileAndFollowsARenamedPlayer() throws Exception {
		start(true);
		// A fixed UUID lets the second join come back as the same account under a new name.
		String uuid = "11111111-2222-3333-4444-555555555555";
		assertEquals("[Notes] Notes file created for Ann.\nAnn joined the game\n", run("join Ann " + uuid));
		assertEquals("Ann", yml("Users/Ann.yml").getString("Name"));
		assertEquals(uuid, yml("Users/Ann.yml").getString("UUID"));
		assertEquals("Ann", yml("Users.yml").getString(uuid));
		run("quit Ann");
		// Users.yml maps the UUID to Ann and no Anna.yml exists yet, so the old file is renamed
		// instead of a new one being made, and Users.yml then records Anna.
		assertEquals("[Notes] Ann is now Anna: Ann.yml renamed to Anna.yml.\nAnna joined the game\n", run("join Anna " + uuid));
		assertFalse(file("Users/Ann.yml").exists());
		assertEquals("Anna", yml("Users.yml").getString(uuid));

		// Without Users.yml the join warns twice and falls back to the check by name alone.
		file("Users.yml").delete();
		assertEquals("[Notes] [!!!] Users.yml not found. Please set up one or reload the plugin to create the default Users.yml [!!!]\n"
				+ "[Notes] Player's notes File check will be make without UUID!\n[Notes] Notes file created for Ben.\nBen joined the game\n",
				run("join Ben"));
	}

	@Test
	void joiningWhileInactiveHintsTheAdmins() throws Exception {
		start(true);
		setActive(false);
		// The reload applies Active: false, so the plugin starts inactive before the two joins.
		run("notes reload", "perm Boss notes.*");
		assertEquals("Boss joined the game\n" + DISABLED.replaceAll("(?m)^", "[Boss] ").replace("[Boss] \n", "")
				+ "[Boss] Type /Notes Activate to activate the plugin, if you turned true the activation in config.yml. (click: /Notes Activate)\n",
				run("join Boss"));
		// A player without notes permissions joins with no hint at all.
		assertEquals("Carl joined the game\n", run("join Carl"));
	}

	@Test
	void tabCompletesWhatTheSenderHolds() throws Exception {
		start(true);
		run("join Tab", "perm Tab notes.read", "perm Tab notes.resume", "perm Tab notes.sign.info", "perm Tab notes.sign.playerpos", "join Tom");
		// Only the subcommands the sender holds a permission for are offered.
		assertEquals("completions: Read, Resume\n", run("tab Tab notes "));
		assertEquals("completions: me, Tab, Tom\n", run("tab Tab notes read "));
		// Default and all are offered whatever was typed, while player names are filtered by the
		// prefix "To", which keeps Tom and drops Tab.
		assertEquals("completions: Default, all, Tom\n", run("tab Tab notes check To"));
		assertEquals("completions: Info\n", run("tab Tab notes sign "));
		// The P: prefix completes to each online player's name.
		assertEquals("completions: P:Tab, P:Tom\n", run("tab Tab notes sign info P:"));
		assertEquals("completions: world_nether\n", run("tab Tab notes sign copy 1,2,3 world_"));
		// The console is offered the numbers 1 to 4 for sign modify.
		assertEquals("completions: 1, 2, 3, 4\n", run("tab console notes sign modify "));
	}
}
