package me.solbedor.notes;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.StandInServer;

/**
 * Runs the plugin in the stand-in server of this JVM, in a fresh plugins/ folder of the working
 * directory (target/test-run).
 */
public abstract class ServerTest {

	protected static StandInServer server;
	/** The server prints nowhere; each run gives back what it printed. */
	private static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

	/** Starts the plugin in a fresh folder; active writes Config.yml with Active: true first. */
	protected static String start(boolean active) throws IOException {
		clear(Path.of("plugins"));
		server = StandInServer.start(QUIET);
		if (active) {
			Files.createDirectories(Path.of("plugins/Notes"));
			String config = new String(ServerTest.class.getResourceAsStream("/Config.yml").readAllBytes(), "UTF-8");
			Files.writeString(Path.of("plugins/Notes/Config.yml"), config.replace("Active: false", "Active: true"));
		}
		return capture(() -> server.load(ServerTest.class.getClassLoader()));
	}

	/** Runs console lines and gives what they printed; no message may keep a placeholder unfilled. */
	protected static String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for (String line : lines)
			out.append(server.run(line)).append('\n');
		String printed = out.toString();
		assertFalse(printed.contains(".@arg") || printed.contains(".+a"), "placeholder left in:\n" + printed);
		return printed;
	}

	/** A player who joined (so has a notes file once the plugin is active) holding notes and perms. */
	protected static void player(String name, String... perms) {
		run("join " + name, "perm " + name + " notes");
		for (String perm : perms)
			run("perm " + name + " " + perm);
	}

	/** What the server printed during action. */
	protected static String capture(Runnable action) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StandInServer.start(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			StandInServer.start(QUIET);
		}
		return bytes.toString();
	}

	protected static File file(String path) {
		return new File("plugins/Notes/" + path);
	}

	protected static YamlConfiguration yml(String path) {
		return YamlConfiguration.loadConfiguration(file(path));
	}

	protected static void clear(Path dir) throws IOException {
		if (Files.exists(dir))
			try (Stream<Path> paths = Files.walk(dir)) {
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}
}
