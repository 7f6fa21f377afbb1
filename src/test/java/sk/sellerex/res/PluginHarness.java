package sk.sellerex.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinInventory;
import standin.StandinPlayer;
import standin.StandinServer;

/** Boots the stand-in server in a temporary folder with the plug-in loaded from its plugin.yml, as a server would. */
abstract class PluginHarness {
    @TempDir File dir;
    StandinServer server;
    ResPlugin plugin;
    StandinPlayer steve, alex;

    @BeforeEach
    void boot() throws IOException {
        start(true);
    }

    /** Also checks that no text shown was a missing config key. */
    @AfterEach
    void stop() {
        if (plugin.isEnabled()) server.disablePlugin(plugin);
        for (StandinPlayer p : server.getOnlinePlayers())
            List.of(p.messages, p.actionBars).forEach(l -> l.forEach(s -> assertFalse(s.contains("Missing message"), s)));
    }

    void start(boolean vault) throws IOException {
        server = new StandinServer(dir, vault, null);
        if (vault) server.vault.startingBalance = 1000;
        plugin = (ResPlugin) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugin(plugin);
        steve = server.join("Steve", false);
        alex = server.join("Alex", false);
        steve.move(-100, 64, -100);
        alex.move(-100, 64, -100);
    }

    void restart() throws IOException {
        stop();
        start(true);
    }

    /** Writes config.yml (keys not given fall back to the embedded defaults) and starts again. */
    void config(String yaml) throws IOException {
        File f = new File(dir, "plugins/ResPlus/config.yml");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), yaml);
        restart();
    }

    void res(StandinPlayer p, String line) {
        server.dispatch(p, "/res " + line);
    }

    /** Selects x1,z1 to x2,z2 with the wand and creates the residence, as a player does. */
    Residence claim(StandinPlayer p, String name, int x1, int z1, int x2, int z2) {
        p.getInventory().setItem(0, new org.bukkit.inventory.ItemStack(org.bukkit.Material.WOODEN_SHOVEL));
        p.click(Action.RIGHT_CLICK_BLOCK, block(x1, 63, z1));
        p.click(Action.LEFT_CLICK_BLOCK, block(x2, 63, z2));
        res(p, "create " + name);
        return manager().find(p.getUniqueId(), name);
    }

    ResidenceManager manager() {
        try {
            var f = ResPlugin.class.getDeclaredField("manager");
            f.setAccessible(true);
            return (ResidenceManager) f.get(plugin);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    Block block(int x, int y, int z) {
        return server.world().getBlockAt(x, y, z);
    }

    Location at(double x, double z) {
        return new Location(server.world(), x, 64, z);
    }

    /** The plain text a player sees for a message key (with its placeholders). */
    String text(String key, Object... kv) {
        return plain(plugin.lang().get(key, kv));
    }

    /** The plain text of a gui.* key, as a menu shows it. */
    String gui(String path, Object... kv) {
        return plain(plugin.lang().fill(plugin.getConfig().getString("gui." + path), kv));
    }

    static String plain(String miniMessage) {
        return PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage().deserialize(miniMessage));
    }

    String title(StandinPlayer p) {
        return PlainTextComponentSerializer.plainText().serialize(menu(p).title);
    }

    static String last(List<String> l) {
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** The last chat message ends with the key's text (send adds the prefix, sendRaw does not). */
    void saw(StandinPlayer p, String key, Object... kv) {
        assertTrue(got(p, key, kv), "expected " + text(key, kv) + " but got " + last(p.messages));
    }

    boolean got(StandinPlayer p, String key, Object... kv) {
        return String.valueOf(last(p.messages)).endsWith(text(key, kv));
    }

    void bar(StandinPlayer p, String key, Object... kv) {
        assertEquals(text(key, kv), last(p.actionBars));
    }

    StandinInventory menu(StandinPlayer p) {
        return (StandinInventory) p.getOpenInventory().getTopInventory();
    }

    /** Clicks a menu slot and runs the next tick, where the plug-in opens the next menu. */
    void click(StandinPlayer p, int slot, ClickType type) {
        p.clickMenu(slot, type);
        server.tick();
    }

    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            server.tick();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** An entity of the given kind at a location (a mob, frame, stand or vehicle has no other part in these rules). */
    @SuppressWarnings("unchecked")
    static <T> T entity(Class<T> type, Location loc, Object shooter) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (o, m, a) -> switch (m.getName()) {
                    case "getLocation" -> loc;
                    case "getShooter" -> shooter;
                    case "hashCode" -> System.identityHashCode(o);
                    case "equals" -> o == a[0];
                    default -> null;
                });
    }
}
