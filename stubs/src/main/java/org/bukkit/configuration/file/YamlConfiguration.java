// Stand-in for the Bukkit 1.8 API: org.bukkit.configuration.file.YamlConfiguration, a YAML file held as a MemorySection (on SnakeYAML).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Map;

import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends MemorySection {

    public YamlConfiguration() {}

    /** Loads the file; a missing, unreadable or invalid file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            c.loadText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (NoSuchFileException | FileNotFoundException e) {
            // an empty configuration
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return c;
    }

    /** Loads from a reader; unreadable or invalid text gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            StringWriter w = new StringWriter();
            reader.transferTo(w);
            c.loadText(w.toString());
        } catch (Exception e) {
            System.err.println("Cannot load configuration from reader: " + e);
        }
        return c;
    }

    private void loadText(String text) {
        Object root = yaml().load(text);
        if (root == null) return;
        if (!(root instanceof Map)) throw new IllegalArgumentException("top level is not a map");
        fill((Map<?, ?>) root);
    }

    /** Block-style YAML; an empty configuration is "{}\n". */
    public String saveToString() {
        return yaml().dump(toPlain());
    }

    /** Writes saveToString() as UTF-8, making missing parent folders. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    private static Yaml yaml() {
        DumperOptions d = new DumperOptions();
        d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        d.setIndent(2);
        d.setAllowUnicode(true);
        d.setSplitLines(false);
        LoaderOptions l = new LoaderOptions();
        return new Yaml(new SafeConstructor(l), new Representer(d), d, l);
    }
}
