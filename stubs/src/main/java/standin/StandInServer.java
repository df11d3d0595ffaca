// Stand-in for the Bukkit 1.8 server (CraftServer's part): loads plugins and runs console lines read from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    static final String UNKNOWN = "Unknown command. Type \"/help\" for help.";

    private static StandInServer instance;

    private PrintStream out;
    /** Lines printed during run(), or null outside it. */
    private List<String> captured;
    private boolean stopped;

    private final StandInConsole console = new StandInConsole(this);
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    /** Every player seen (by lower-case name), online or not: op and permissions persist. */
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Set<UUID> joinedBefore = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** Plugin commands by lower-case name and alias. */
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final ArrayDeque<Task> tasks = new ArrayDeque<>();
    private final Manager manager = new Manager();
    private final Scheduler scheduler = new Scheduler();

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type) {}
    private record Task(Plugin plugin, Runnable runnable) {}

    private StandInServer(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
        worlds.put("world", new StandInWorld("world"));
        worlds.put("world_nether", new StandInWorld("world_nether"));
    }

    /** The server of this JVM, made on the first call; its output goes to out. */
    public static synchronized StandInServer start(PrintStream out) {
        if (instance == null) instance = new StandInServer(out);
        else instance.out = out;
        return instance;
    }

    /** Args are plugin jars. Loads and enables them, runs standard input's lines until stop or its end, then disables them. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(System.out);
        for (StandInWorld world : server.worlds.values()) world.load();
        for (String jar : args) {
            try {
                server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, StandInServer.class.getClassLoader()));
            } catch (Exception e) {
                server.print(null, "Could not load plugin " + jar + ": " + e);
                e.printStackTrace();
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) server.run(line);
        server.disable();
        for (StandInWorld world : server.worlds.values()) world.save();
        System.exit(0);
    }

    /**
     * Loads the plugin whose plugin.yml and classes the loader gives: sets its description and data folder
     * plugins/NAME, registers its commands, enables it and runs the tasks it scheduled for the next tick.
     */
    public Plugin load(ClassLoader loader) {
        URL yml = loader.getResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException("no plugin.yml");
        PluginDescriptionFile description;
        try {
            URLConnection c = yml.openConnection();
            c.setUseCaches(false);
            try (InputStream in = c.getInputStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            new File("plugins").mkdirs();
            plugin.init(this, description, new File("plugins", description.getName()), loader);
            for (JavaPlugin old : new ArrayList<>(plugins))
                if (old.getName().equals(plugin.getName())) {
                    manager.disablePlugin(old);
                    plugins.remove(old);
                }
            commands.values().removeIf(c2 -> c2.getPlugin().getName().equals(plugin.getName()));
            for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
                PluginCommand command = new PluginCommand(e.getKey(), plugin);
                Object usage = e.getValue().get("usage");
                if (usage != null) command.setUsage(String.valueOf(usage));
                Object aliases = e.getValue().get("aliases");
                if (aliases instanceof List)
                    for (Object a : (List<?>) aliases) command.getAliases().add(String.valueOf(a));
                else if (aliases != null) command.getAliases().add(String.valueOf(aliases));
                // Unlike Bukkit's command map, no plugin-name-prefixed label is added, and an
                // alias here replaces a command already stored under that label instead of leaving
                // the earlier one in place.
                for (String a : command.getAliases()) commands.put(a.toLowerCase(Locale.ROOT), command);
                commands.put(e.getKey().toLowerCase(Locale.ROOT), command);
            }
            plugins.add(plugin);
            try {
                plugin.setEnabled(true);
            } catch (Throwable t) {
                print(null, "Error occurred while enabling " + fullName(plugin) + ": " + t);
                t.printStackTrace();
            }
            tick();
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load plugin: " + e, e);
        }
    }

    /** Runs one console line as main does, then the tasks of the next tick; returns what was printed, lines joined with "\n". */
    public String run(String consoleLine) {
        List<String> before = captured;
        List<String> lines = new ArrayList<>();
        captured = lines;
        try {
            try {
                handle(consoleLine);
            } catch (IllegalArgumentException e) {
                print(null, "Bad console line: " + e.getMessage());
            } catch (RuntimeException e) {
                print(null, "Error in console line: " + e);
                e.printStackTrace();
            }
            tick();
        } finally {
            captured = before;
            if (before != null) before.addAll(lines);
        }
        return String.join("\n", lines);
    }

    /** Disables every enabled plugin (onDisable); the JVM keeps running. */
    public void disable() {
        for (JavaPlugin p : new ArrayList<>(plugins)) manager.disablePlugin(p);
    }

    // ---- console lines ----

    private void handle(String line) {
        if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
        if (line.isBlank() || line.startsWith("#")) return;
        String[] w = line.split(" ");
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "stop" -> {
                disable();
                stopped = true;
            }
            case "join" -> {
                if (w.length < 2) { print(null, "Usage: join <player> [uuid]"); return; }
                join(w[1], w.length >= 3 ? UUID.fromString(w[2]) : null);
            }
            case "quit" -> {
                StandInPlayer p = online(w, 2, "quit <player>");
                if (p == null) return;
                online.remove(p.name.toLowerCase(Locale.ROOT));
                print(null, p.name + " left the game");
            }
            case "op" -> {
                if (w.length < 2) { print(null, "Usage: op <player>"); return; }
                StandInPlayer p = known(w[1]);
                p.op = true;
                print(null, "Opped " + p.name);
            }
            case "perm" -> {
                if (w.length < 3) { print(null, "Usage: perm <player> <permission>"); return; }
                StandInPlayer p = known(w[1]);
                p.permissions.add(w[2].toLowerCase(Locale.ROOT));
                print(null, "Granted " + w[2] + " to " + p.name);
            }
            case "as" -> {
                String[] p3 = line.split(" ", 3);
                StandInPlayer p = online(w, 3, "as <player> <command line>");
                if (p != null) dispatchCommand(p, p3[2]);
            }
            case "tab" -> {
                String[] p3 = line.split(" ", 3);
                if (p3.length < 3) { print(null, "Usage: tab <player|console> <partly typed line>"); return; }
                CommandSender sender = p3[1].equalsIgnoreCase("console") ? console : online(w, 3, "tab <player|console> <line>");
                if (sender != null) print(null, ("completions: " + String.join(", ", complete(sender, p3[2]))).trim());
            }
            case "tp", "look" -> {
                StandInPlayer p = online(w, 6, w[0] + " <player> <world> <x> <y> <z>");
                StandInWorld world = p == null ? null : world(w[2]);
                if (world == null) return;
                if (w[0].equalsIgnoreCase("tp"))
                    p.location = new Location(world, Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                else
                    p.target = block(world, w, 3);
            }
            case "setblock" -> {
                if (w.length < 6) { print(null, "Usage: setblock <world> <x> <y> <z> <MATERIAL> [data]"); return; }
                StandInWorld world = world(w[1]);
                if (world == null) return;
                Material m;
                try {
                    m = Material.valueOf(w[5].toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    print(null, "Unknown material " + w[5]);
                    return;
                }
                world.set(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), m, w.length >= 7 ? Byte.parseByte(w[6]) : 0);
            }
            case "block" -> {
                if (w.length < 5) { print(null, "Usage: block <world> <x> <y> <z>"); return; }
                StandInWorld world = world(w[1]);
                if (world == null) return;
                Block b = block(world, w, 2);
                String text = world.getName() + " " + b.getX() + "," + b.getY() + "," + b.getZ() + ": " + b.getType() + " data " + b.getData();
                if (StandInBlock.isSign(b.getType())) text += " lines [" + String.join("|", ((org.bukkit.block.Sign) b.getState()).getLines()) + "]";
                print(null, text);
            }
            case "sign" -> {
                StandInPlayer p = online(w, 6, "sign <player> <world> <x> <y> <z> <line1>|<line2>|<line3>|<line4>");
                StandInWorld world = p == null ? null : world(w[2]);
                if (world == null) return;
                String[] p7 = line.split(" ", 7);
                String[] given = p7.length == 7 ? p7[6].split("\\|", -1) : new String[0];
                String[] lines = {"", "", "", ""};
                for (int i = 0; i < 4 && i < given.length; i++) lines[i] = given[i];
                Block b = block(world, w, 3);
                if (!StandInBlock.isSign(b.getType())) world.set(b.getX(), b.getY(), b.getZ(), Material.SIGN_POST, (byte) 0);
                SignChangeEvent event = new SignChangeEvent(b, p, lines);
                callEvent(event);
                if (!event.isCancelled() && StandInBlock.isSign(b.getType()))
                    world.stored(b.getX(), b.getY(), b.getZ()).lines = event.getLines().clone();
            }
            case "click" -> {
                StandInPlayer p = online(w, 6, "click <player> <world> <x> <y> <z>");
                StandInWorld world = p == null ? null : world(w[2]);
                if (world != null) callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block(world, w, 3)));
            }
            case "break" -> {
                StandInPlayer p = online(w, 6, "break <player> <world> <x> <y> <z>");
                StandInWorld world = p == null ? null : world(w[2]);
                if (world == null) return;
                Block b = block(world, w, 3);
                BlockBreakEvent event = new BlockBreakEvent(b, p);
                callEvent(event);
                if (event.isCancelled()) print(null, "break cancelled");
                else world.set(b.getX(), b.getY(), b.getZ(), Material.AIR, (byte) 0);
            }
            default -> dispatchCommand(console, line);
        }
    }

    private void join(String name, UUID uuid) {
        String key = name.toLowerCase(Locale.ROOT);
        if (online.containsKey(key)) { print(null, name + " is already online"); return; }
        StandInPlayer p = players.get(key);
        if (p == null) {
            p = new StandInPlayer(this, name, null, new Location(worlds.get("world"), 0, 64, 0));
            players.put(key, p);
        }
        p.name = name;
        p.uuid = uuid != null ? uuid : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        p.playedBefore = !joinedBefore.add(p.uuid);
        callEvent(new PlayerLoginEvent(p));
        online.put(key, p);
        print(null, name + " joined the game");
        callEvent(new PlayerJoinEvent(p));
    }

    /** A player seen before, or a new offline one (so op and perm can come before join). */
    private StandInPlayer known(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new StandInPlayer(this, name,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), new Location(worlds.get("world"), 0, 64, 0)));
    }

    /** The online player named by w[1], or null after printing why; needs at least n words. */
    private StandInPlayer online(String[] w, int n, String usage) {
        if (w.length < n) { print(null, "Usage: " + usage); return null; }
        StandInPlayer p = online.get(w[1].toLowerCase(Locale.ROOT));
        if (p == null) print(null, "No player named " + w[1] + " is online");
        return p;
    }

    private StandInWorld world(String name) {
        StandInWorld world = worlds.get(name);
        if (world == null) print(null, "No world named " + name);
        return world;
    }

    private static Block block(StandInWorld world, String[] w, int i) {
        return world.getBlockAt(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private List<String> complete(CommandSender sender, String line) {
        if (line.startsWith("/")) line = line.substring(1);
        int space = line.indexOf(' ');
        if (space < 0) {
            List<String> names = new ArrayList<>();
            for (PluginCommand c : new LinkedHashSet<>(commands.values()))
                if (c.getName().toLowerCase(Locale.ROOT).startsWith(line.toLowerCase(Locale.ROOT))) names.add(c.getName());
            return names;
        }
        String label = line.substring(0, space);
        PluginCommand command = getPluginCommand(label);
        // Unlike Bukkit, a missing completer or a null result gives no completions, where Bukkit
        // falls back to the names of online players that match the last word.
        if (command == null || command.getTabCompleter() == null || !command.getPlugin().isEnabled()) return Collections.emptyList();
        try {
            List<String> r = command.getTabCompleter().onTabComplete(sender, command, label, line.substring(space + 1).split(" ", -1));
            return r == null ? Collections.emptyList() : r;
        } catch (Throwable t) {
            print(null, "Exception when " + sender.getName() + " attempted to tab complete " + line + ": " + t);
            t.printStackTrace();
            return Collections.emptyList();
        }
    }

    // ---- output ----

    /** Prints a message line by line, § colour codes removed; to = player name for "[Name] text", or null for the console. */
    void print(String to, String message) {
        for (String line : String.valueOf(message).split("\n", -1)) {
            line = line.replaceAll("§.", "");
            if (to != null) line = line.isEmpty() ? "[" + to + "]" : "[" + to + "] " + line;
            out.println(line);
            if (captured != null) captured.add(line);
        }
        out.flush();
    }

    private static String fullName(Plugin p) {
        return p.getName() + " v" + p.getDescription().getVersion();
    }

    // ---- events and tasks ----

    private void callEvent(Object event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.type.isInstance(event) || !h.plugin.isEnabled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                print(null, "Could not pass event " + event.getClass().getSimpleName() + " to " + fullName(h.plugin) + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One tick: runs the queued tasks, and those they queue, until none is left. */
    private void tick() {
        // Unlike Bukkit, where a task queued during a tick waits for a later tick, those tasks run
        // in this same loop; after 10000 polls the rest stay queued for the next call.
        for (int guard = 0; !tasks.isEmpty() && guard < 10000; guard++) {
            Task t = tasks.poll();
            if (!t.plugin.isEnabled()) continue;
            try {
                t.runnable.run();
            } catch (Throwable e) {
                print(null, "Task of " + fullName(t.plugin) + " generated an exception: " + e);
                e.printStackTrace();
            }
        }
    }

    private class Manager implements PluginManager {
        @Override
        public void registerEvents(Listener listener, Plugin plugin) {
            Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
            methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
            for (Method m : methods) {
                if (m.getAnnotation(EventHandler.class) == null || m.getParameterCount() != 1) continue;
                m.setAccessible(true);
                handlers.add(new Handler(plugin, listener, m, m.getParameterTypes()[0]));
            }
        }

        @Override
        public void disablePlugin(Plugin plugin) {
            if (!plugin.isEnabled()) return;
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable t) {
                print(null, "Error occurred while disabling " + fullName(plugin) + ": " + t);
                t.printStackTrace();
            }
            scheduler.cancelTasks(plugin);
            handlers.removeIf(h -> h.plugin == plugin);
        }

        @Override
        public Plugin getPlugin(String name) {
            for (JavaPlugin p : plugins) if (p.getName().equals(name)) return p;
            return null;
        }
    }

    private class Scheduler implements BukkitScheduler {
        @Override public void runTask(Plugin plugin, Runnable task) { tasks.add(new Task(plugin, task)); }
        @Override public void cancelTasks(Plugin plugin) { tasks.removeIf(t -> t.plugin == plugin); }
    }

    // ---- org.bukkit.Server ----

    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * Unlike Bukkit's live unmodifiable view, this is a copy taken at the call, so later joins and
     * quits do not show in it.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableCollection(new ArrayList<>(online.values())); }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    @Override public PluginManager getPluginManager() { return manager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    @Override public Player getPlayerExact(String name) { return online.get(name.toLowerCase(Locale.ROOT)); }

    @Override
    public Player getPlayer(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        Player found = online.get(lower);
        if (found != null) return found;
        int best = Integer.MAX_VALUE;
        for (StandInPlayer p : online.values())
            if (p.name.toLowerCase(Locale.ROOT).startsWith(lower) && p.name.length() - lower.length() < best) {
                found = p;
                best = p.name.length() - lower.length();
            }
        return found;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size <= 0 || size % 9 != 0) throw new IllegalArgumentException("Inventory size must be a positive multiple of 9, not " + size);
        return new Inventory() {
            @Override public int getSize() { return size; }
            @Override public String getTitle() { return title; }
        };
    }

    /** Runs a command line (a leading / is allowed): the plugins' commands and the vanilla tellraw. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Unlike Bukkit's dispatchCommand, which takes the line without a slash, a leading / is
        // stripped here.
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        String label = parts.length == 0 ? "" : parts[0];
        // Unlike the vanilla command, tellraw checks no permission of the sender here.
        if (label.equalsIgnoreCase("tellraw")) {
            tellraw(sender, line);
            return true;
        }
        PluginCommand command = label.isEmpty() ? null : getPluginCommand(label);
        if (command == null) {
            sender.sendMessage(UNKNOWN);
            return false;
        }
        if (!command.getPlugin().isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + fullName(command.getPlugin()) + " - plugin is disabled.");
            return true;
        }
        boolean done;
        try {
            // Unlike Bukkit's PluginCommand, any permission the command has in plugin.yml is not
            // tested before the executor runs.
            done = command.getExecutor() != null && command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            // Bukkit's dispatchCommand throws a CommandException to its caller here, while this
            // stub prints the error, tells the sender, and returns true.
            print(null, "Unhandled exception executing command '" + label + "' in plugin " + fullName(command.getPlugin()) + ": " + t);
            t.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return true;
        }
        if (!done && !command.getUsage().isEmpty())
            for (String u : command.getUsage().replace("<command>", label).split("\n")) sender.sendMessage(u);
        return true;
    }

    /** tellraw PLAYER JSON: the player sees the text of all components, and " (click: VALUE)" after one that suggests a command. */
    private void tellraw(CommandSender sender, String line) {
        String[] p = line.split(" ", 3);
        if (p.length < 3) {
            sender.sendMessage("Usage: /tellraw <player> <raw json message>");
            return;
        }
        // Unlike vanilla tellraw, the target must be an online player's exact name, and selectors
        // such as @p are not resolved.
        StandInPlayer target = online.get(p[1].toLowerCase(Locale.ROOT));
        if (target == null) {
            sender.sendMessage("That player cannot be found");
            return;
        }
        StringBuilder text = new StringBuilder();
        try {
            text(JsonParser.parseString(p[2]), text);
        } catch (RuntimeException e) {
            sender.sendMessage("Invalid json: " + e.getMessage());
            return;
        }
        target.sendMessage(text.toString());
    }

    /**
     * Unlike vanilla, only text, extra and suggest_command clicks are read, so translate, score
     * and selector components add nothing.
     */
    private static void text(JsonElement e, StringBuilder sb) {
        if (e == null || e.isJsonNull()) return;
        if (e.isJsonPrimitive()) { sb.append(e.getAsString()); return; }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) text(x, sb);
            return;
        }
        JsonObject o = e.getAsJsonObject();
        if (o.has("text")) sb.append(o.get("text").getAsString());
        text(o.get("extra"), sb);
        JsonElement click = o.get("clickEvent");
        if (click != null && click.isJsonObject() && click.getAsJsonObject().has("action")
                && "suggest_command".equals(click.getAsJsonObject().get("action").getAsString()))
            sb.append(" (click: ").append(click.getAsJsonObject().get("value").getAsString()).append(")");
    }
}
