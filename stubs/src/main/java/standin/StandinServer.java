/*
 * Stand-in for a Paper server (see README): loads a plug-in from its plugin.yml, runs its commands,
 * delivers events to its listeners by priority, ticks its scheduled tasks, keeps services,
 * permission defaults, one flat world and the online players. No game, network or real Paper.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandinServer implements Server, PluginManager, ServicesManager, BukkitScheduler {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    private class Task implements BukkitTask {
        final Plugin plugin;
        final Consumer<? super BukkitTask> body;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Consumer<? super BukkitTask> body, long delay, long period) {
            this.plugin = plugin; this.body = body; this.period = period;
            due = tick + Math.max(1, delay);
        }

        @Override public void cancel() { cancelled = true; }
        @Override public boolean isCancelled() { return cancelled; }
    }

    private final File folder;
    /** Where received text is printed as "[name] text", or null to keep it quiet. */
    final Consumer<String> out;
    final StandinWorld world = new StandinWorld();
    private final Map<String, StandinPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, StandinPlayer> known = new HashMap<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private volatile long tick;
    /** The Vault stand-in, or null when the server runs without it. */
    public final VaultStandin vault;
    public final StandinConsole console = new StandinConsole(this);

    /** A server in the given folder, with the Vault stand-in and its economy when vault is true. */
    public StandinServer(File folder, boolean vault, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        this.vault = vault ? new VaultStandin() : null;
        if (vault) {
            plugins.put(this.vault.getName(), this.vault);
            register(Economy.class, this.vault, this.vault, ServicePriority.Normal);
        }
    }

    // ---------- loading ----------

    /** Loads a plug-in jar with a class loader of its own. */
    public Plugin loadPlugin(File jar) throws IOException {
        return loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
    }

    /** Loads the plug-in whose plugin.yml the loader finds, and gives it its data folder under plugins/. */
    @SuppressWarnings("unchecked")
    public Plugin loadPlugin(ClassLoader loader) throws IOException {
        URL url = loader.getResource("plugin.yml");
        if (url == null) throw new IOException("no plugin.yml");
        Map<String, Object> desc;
        try (InputStreamReader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            desc = new Yaml().load(r);
        }
        String name = (String) desc.get("name");
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName((String) desc.get("main"), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot create " + desc.get("main"), e);
        }
        plugin.init(this, name, new File(folder, "plugins/" + name));
        ((Map<String, Map<String, Object>>) desc.getOrDefault("commands", Map.of())).forEach((cmd, info) -> {
            PluginCommand c = new PluginCommand(cmd, plugin);
            Object aliases = info == null ? null : info.get("aliases");
            c.setAliases(aliases instanceof List<?> l ? (List<String>) l : aliases == null ? List.of() : List.of(aliases.toString()));
            // Only the bare command name and its aliases go into the map, unlike Bukkit, which
            // also registers each command under the plug-in name as a prefix, as in
            // "plugin:command".
            commands.put(cmd, c);
            c.getAliases().forEach(a -> commands.putIfAbsent(a, c));
        });
        ((Map<String, Map<String, Object>>) desc.getOrDefault("permissions", Map.of())).forEach((perm, info) -> {
            if (info != null && info.get("default") != null) permissionDefaults.put(perm, String.valueOf(info.get("default")));
        });
        plugins.put(name, plugin);
        return plugin;
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        // Handlers and tasks of the plug-in are dropped, but services it registered stay in place,
        // unlike Bukkit, which also unregisters the services of a plug-in it disables.
        if (plugin instanceof JavaPlugin jp) jp.setEnabled(false);
        handlers.removeIf(h -> h.plugin == plugin);
        tasks.removeIf(t -> t.plugin == plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    // ---------- events ----------

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are searched, inherited ones included, unlike Bukkit, which also
        // registers handlers declared non-public in the listener's own class.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1) handlers.add(new Handler(plugin, listener, m, info));
        }
    }

    @Override
    public void callEvent(Event event) {
        List<Handler> run = handlers.stream().filter(h -> h.method.getParameterTypes()[0] == event.getClass())
                .sorted(Comparator.comparing(h -> h.info.priority())).toList();
        for (Handler h : run) {
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            // A handler that throws stops delivery here and the error reaches the caller, unlike
            // Bukkit, which logs the error and still passes the event to the remaining handlers.
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Fires the event and tells whether it went through (was not cancelled). */
    public boolean fire(Event event) {
        callEvent(event);
        return !(event instanceof Cancellable c && c.isCancelled());
    }

    // ---------- commands ----------

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Runs a command line such as "/res create home" (the slash is optional); false for an unknown command. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        Command cmd = getPluginCommand(words[0]);
        if (cmd == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        cmd.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** The suggestions for a partly typed command line, as a client asks for them. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        Command cmd = getPluginCommand(words[0]);
        return cmd == null || words.length < 2 ? List.of() : cmd.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // ---------- scheduler ----------

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        Task t = new Task(plugin, x -> task.run(), 0, 0);
        tasks.add(t);
        return t;
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        tasks.add(new Task(plugin, task, delay, period));
    }

    /** One server tick: runs every task that is due. */
    public void tick() {
        tick++;
        for (Task t : tasks) {
            if (t.cancelled || t.due > tick) continue;
            t.body.accept(t);
            if (t.period > 0) t.due = tick + t.period; else t.cancel();
        }
        tasks.removeIf(t -> t.cancelled);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    // ---------- services ----------

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Each service keeps one provider, so a later registration replaces the earlier one
        // whatever its priority, unlike Bukkit, which keeps every provider and answers with the
        // highest priority.
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    // ---------- players ----------

    /** Puts a player online in the world at 0 64 0; one who joined before keeps its UUID. */
    public StandinPlayer join(String name, boolean op) {
        StandinPlayer p = known.values().stream().filter(k -> k.getName().equals(name)).findFirst()
                .orElseGet(() -> new StandinPlayer(this, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))));
        p.op = op;
        p.online = true;
        known.put(p.getUniqueId(), p);
        online.put(name, p);
        return p;
    }

    public void quit(StandinPlayer p) {
        callEvent(new PlayerQuitEvent(p));
        p.online = false;
        online.remove(p.getName());
    }

    /** An explicit grant answers; else the permission's default from plugin.yml; else operators only. */
    boolean hasPermission(StandinPlayer p, String perm) {
        // Child permissions listed under a permission in plugin.yml are ignored, so a grant of a
        // parent does not reach its children as it would in Bukkit.
        Boolean grant = p.grants.get(perm);
        if (grant != null) return grant;
        String def = permissionDefaults.get(perm);
        if (def == null) return p.op;
        return switch (def.toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !p.op;
            default -> p.op;
        };
    }

    Set<PermissionAttachmentInfo> effectivePermissions(StandinPlayer p) {
        // Only explicit grants are listed, unlike Bukkit, whose effective permissions also hold
        // the defaults that apply to the player.
        Set<PermissionAttachmentInfo> set = new HashSet<>();
        p.grants.forEach((perm, v) -> set.add(new PermissionAttachmentInfo(perm, v)));
        return set;
    }

    @Override
    public Collection<? extends StandinPlayer> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public StandinPlayer getPlayerExact(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return known.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** A player who joined once, or one the server has never seen (no name). */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandinPlayer p = known.get(id);
        if (p != null) return p;
        return new OfflinePlayer() {
            @Override public String getName() { return null; }
            @Override public UUID getUniqueId() { return id; }
            @Override public boolean isOnline() { return false; }
        };
    }

    // ---------- world and menus ----------

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public StandinWorld world() {
        return world;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // Any size is accepted, unlike Bukkit, which rejects a custom inventory size that is not a
        // multiple of 9 from 9 to 54.
        return new StandinInventory(owner, size, title, null);
    }

    void print(String who, String text) {
        if (out != null) out.accept("[" + who + "] " + text);
    }

    /** Folder-relative file of this server, e.g. "plugins/ResPlus/config.yml". */
    public File file(String path) {
        return new File(folder, path);
    }
}
