// Stand-in for the Bukkit 1.8 API: org.bukkit.plugin.PluginDescriptionFile, the contents of plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class PluginDescriptionFile {
    private final String name, main, version;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    /** Reads plugin.yml: name, main, version and commands. */
    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream in) {
        Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
        if (!(root instanceof Map)) throw new IllegalArgumentException("plugin.yml is not a map");
        Map<String, Object> map = (Map<String, Object>) root;
        name = text(map.get("name"));
        main = text(map.get("main"));
        version = text(map.get("version"));
        // Bukkit throws InvalidDescriptionException and also requires a version, while this stub
        // throws IllegalArgumentException and leaves version null when it is missing.
        if (name == null || main == null) throw new IllegalArgumentException("plugin.yml needs name and main");
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (e.getValue() instanceof Map)
                    for (Map.Entry<?, ?> p : ((Map<?, ?>) e.getValue()).entrySet()) props.put(String.valueOf(p.getKey()), p.getValue());
                commands.put(String.valueOf(e.getKey()), props);
            }
        }
    }

    private static String text(Object o) { return o == null ? null : String.valueOf(o); }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
}
