/*
 * Runs the server as a separate java process three times in one folder, so only what was saved to
 * disk carries over between runs. The first run writes the default files. After the test sets
 * Active and Sign-autocheck in Config.yml, the second run places two signs and covers one with
 * stone. The third run checks that the missing sign is dropped, the other still answers a click,
 * and the count is one.
 */
package me.solbedor.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The stand-in server started twice from its main, as the README starts it, in one folder. */
class RestartTest {

	private static final Path DIR = Path.of("restart").toAbsolutePath();

	/** Starts the server on the plugin's classes, types the lines at its console and gives what it printed. */
	private static String serve(String... lines) throws Exception {
		// The folder or jar holding Main is passed as the plugin to load.
		String plugin = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "standin.StandInServer", plugin)
				.directory(DIR.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// stop is typed last so the process ends and readAllBytes returns; stderr is discarded so
		// a full error pipe can't block the server.
		p.getOutputStream().write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Any exit code other than 0 fails the test.
		assertEquals(0, p.waitFor());
		return out;
	}

	@Test
	void signsLoadAgainAfterARestart() throws Exception {
		ServerTest.clear(DIR);
		Files.createDirectories(DIR);
		serve();
		Path config = DIR.resolve("plugins/Notes/Config.yml");
		// Sign-autocheck makes the next start look for each saved sign in its world.
		Files.writeString(config, Files.readString(config).replace("Active: false", "Active: true").replace("Sign-autocheck: false", "Sign-autocheck: true"));
		serve("join Alice", "op Alice", "sign Alice world 1 64 1 [Notes]|me|Rank|", "sign Alice world 1 64 2 [Notes]|me|Kills|",
				"setblock world 1 64 2 STONE");

		String out = serve("join Bob", "perm Bob notes.sign.read", "click Bob world 1 64 1", "notes sign amount Alice");
		assertTrue(out.contains("Sign at 1,64,2 in world doesn't exist, deleting..."), out);
		assertTrue(out.contains("[Bob] Note Rank of Alice (The player's rank.): Newcomer\n"), out);
		assertTrue(out.contains("Alice: 1 note sign(s) placed"), out);
	}
}
