/*
 * Covers the plugin's start and stop. A first start writes the bundled files and the Users folder
 * and leaves the plugin disabled. A language file short of keys falls back to English and is
 * rewritten from the bundled copy. A stop after a normal run gives the farewell, while a failed
 * start disables the plugin at once. Later loads go through server.load with the output captured.
 */
package me.solbedor.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Start and shutdown of the plugin, and the language it starts with. */
class EnableTest extends ServerTest {

	@Test
	void firstStartWritesTheBundledFilesAndAnswersNotes() throws Exception {
		String out = start(false);
		assertTrue(out.contains("Load Config.yml from default..."), out);
		assertTrue(out.contains("Language English succesfully loaded (lang_EN.yml)"), out);
		assertTrue(out.endsWith("Notes has been loaded!\n"), out);
		for (String name : new String[] {"Config.yml", "Default.yml", "Users.yml", "Signs/SignData.yml", "lang_EN.yml"})
			assertTrue(file(name).isFile(), name);
		assertTrue(file("Users").isDirectory());
		// The bundled Config.yml holds twelve top-level keys.
		assertEquals(12, yml("Config.yml").getKeys(false).size());
		assertEquals(Ref.nlang(), yml("lang_EN.yml").getKeys(false).size());
		assertTrue(run("notes").contains("Notes is actually disabled"));
	}

	@Test
	void aMissingOrBrokenLanguageFallsBackToTheBundledEnglish() throws Exception {
		start(false);
		// Both language files are written with one key only, so each is short of what the plugin
		// needs.
		Files.writeString(file("lang_FR.yml").toPath(), "language: Francais\n");
		Files.writeString(file("lang_EN.yml").toPath(), "language: English\n");
		Path config = file("Config.yml").toPath();
		Files.writeString(config, Files.readString(config).replace("lang: EN", "lang: FR"));
		String out = capture(() -> server.load(getClass().getClassLoader()));
		assertTrue(out.contains("Failed to load language file (lang_FR.yml) load Default language.(1|" + Ref.nlang() + ")"), out);
		assertTrue(out.contains("Default language loaded."), out);
		// The broken English file is kept as lang_EN_.yml and a full lang_EN.yml is written in its
		// place.
		assertEquals("language: English\n", Files.readString(file("lang_EN_.yml").toPath()));
		assertEquals(Ref.nlang(), yml("lang_EN.yml").getKeys(false).size());
		assertEquals("English", Ref.lang.getString("language"));
	}

	@Test
	void stopSaysFarewellAfterANormalRunAndOneLineAfterAFailedStart() throws Exception {
		start(false);
		assertTrue(run("stop").contains("GOOD BYE, \"Notes\"!"));
		clear(Path.of("plugins"));
		Files.createDirectories(Path.of("plugins"));
		// A plain file where the data folder should be makes creating the Users folder fail, so
		// the load disables the plugin.
		Files.writeString(Path.of("plugins/Notes"), "a file where the data folder should be");
		String out = capture(() -> server.load(getClass().getClassLoader()));
		assertTrue(out.contains("Failed to create Folder \"/Users\" in the plugin directory!"), out);
		assertTrue(out.endsWith("Notes plugin disabled.\n"), out);
		assertTrue(run("notes").contains("plugin is disabled"));
	}
}
