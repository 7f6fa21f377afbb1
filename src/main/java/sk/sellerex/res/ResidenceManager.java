/*
 * Keeps every residence in memory under three lookups (by id, by owner, and by world plus chunk)
 * and mirrors changes to an SQLite or MySQL table. load() must run first: it reads the storage
 * settings, creates the tables, fills the maps and sets ready. Public mutators update the maps on
 * the calling thread right away. They then queue SQL on a single database thread, so writes run
 * one at a time in the order they were made. shutdown() drains that queue for up to ten seconds
 * and closes the shared connection.
 */
package sk.sellerex.res;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

public class ResidenceManager {

    private final ResPlugin plugin;
    /**
     * A single worker means queued SQL tasks never overlap and can share the one connection held
     * in conn.
     */
    private final ExecutorService db = Executors.newSingleThreadExecutor();
    private Connection conn;
    private boolean mysql;
    private boolean ready;
    /**
     * Defaults only; load() replaces both with the prefixed names.
     */
    private String tRes = "residences", tData = "player_data";

    private final Map<UUID, Residence> all = new HashMap<>();
    private final Map<UUID, List<Residence>> byOwner = new HashMap<>();
    // world name -> packed chunk key -> residences touching that chunk
    private final Map<String, Map<Long, List<Residence>>> index = new HashMap<>();
    /**
     * Extra residence slots per player; a player with no entry reads as 0 in extraSlots().
     */
    private final Map<UUID, Integer> extra = new HashMap<>();

    public ResidenceManager(ResPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds a file URL under the plugin data folder for SQLite, or a host/port/database URL for
     * MySQL where storage.mysql.use-ssl picks sslMode REQUIRED or DISABLED.
     */
    private Connection connect() throws SQLException {
        FileConfiguration c = plugin.getConfig();
        if (!mysql) {
            File file = new File(plugin.getDataFolder(), c.getString("storage.sqlite.file", "residences.db"));
            return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        }
        String url = "jdbc:mysql://" + c.getString("storage.mysql.host", "localhost") + ":" + c.getInt("storage.mysql.port", 3306) + "/" + c.getString("storage.mysql.database", "minecraft")
                + "?sslMode=" + (c.getBoolean("storage.mysql.use-ssl", false) ? "REQUIRED" : "DISABLED")
                + "&allowPublicKeyRetrieval=true&characterEncoding=utf8";
        return DriverManager.getConnection(url, c.getString("storage.mysql.username", "root"), c.getString("storage.mysql.password", ""));
    }

    private void ensure() throws SQLException {
        // Reconnects when there is no connection, it was closed, or it fails a two-second validity
        // check.
        if (conn == null || conn.isClosed() || !conn.isValid(2)) conn = connect();
    }

    @FunctionalInterface
    private interface SqlTask {
        void run(Connection c) throws SQLException;
    }

    // Runs the task on the database thread once storage is loaded
    private void async(SqlTask task) {
        // Before load() succeeds, tasks are dropped rather than queued, so changes made then exist
        // only in memory.
        if (!ready) return;
        db.execute(() -> {
            try {
                ensure();
                task.run(conn);
            } catch (SQLException e) {
                plugin.getLogger().severe("Database error: " + e.getMessage());
            }
        });
    }

    public boolean load() {
        FileConfiguration cfg = plugin.getConfig();
        mysql = cfg.getString("storage.type", "SQLITE").equalsIgnoreCase("MYSQL");
        // The prefix goes straight into SQL text, so every character other than letters, digits
        // and underscore is removed; for example "srv-1." becomes "srv1".
        String prefix = cfg.getString("storage.table-prefix", "").replaceAll("[^A-Za-z0-9_]", "");
        tRes = prefix + "residences";
        tData = prefix + "player_data";
        try {
            // A missing driver makes load() return false with ready still false, so no writes are
            // ever queued.
            Class.forName(mysql ? "com.mysql.cj.jdbc.Driver" : "org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            plugin.getLogger().severe("JDBC driver not found: " + e.getMessage());
            return false;
        }
        try {
            plugin.getDataFolder().mkdirs();
            ensure();
            try (Statement st = conn.createStatement()) {
                // The column order here is the order the positional statements in save()
                // and writeResidence() fill.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + tRes + " (id VARCHAR(36) PRIMARY KEY, owner VARCHAR(36) NOT NULL, name VARCHAR(32) NOT NULL,"
                        + " world VARCHAR(64) NOT NULL, min_x INT, min_y INT, min_z INT, max_x INT, max_y INT, max_z INT,"
                        + " tp_x DOUBLE, tp_y DOUBLE, tp_z DOUBLE, tp_yaw DOUBLE, tp_pitch DOUBLE, flags TEXT, trusted TEXT)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + tData + " (uuid VARCHAR(36) PRIMARY KEY, extra_slots INT NOT NULL DEFAULT 0)");
            }
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + tRes)) {
                while (rs.next()) {
                    Residence r = new Residence(UUID.fromString(rs.getString("id")), UUID.fromString(rs.getString("owner")), rs.getString("name"), rs.getString("world"),
                            rs.getInt("min_x"), rs.getInt("min_y"), rs.getInt("min_z"), rs.getInt("max_x"), rs.getInt("max_y"), rs.getInt("max_z"));
                    r.setTeleport(rs.getDouble("tp_x"), rs.getDouble("tp_y"), rs.getDouble("tp_z"), rs.getFloat("tp_yaw"), rs.getFloat("tp_pitch"));
                    r.loadFlags(rs.getString("flags"));
                    r.loadTrusted(rs.getString("trusted"));
                    // Adds the row to all three in-memory lookups.
                    register(r);
                }
            }
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT uuid, extra_slots FROM " + tData)) {
                while (rs.next()) extra.put(UUID.fromString(rs.getString(1)), rs.getInt(2));
            }
            // Set only after both tables are read without error.
            ready = true;
            plugin.getLogger().info("Loaded " + all.size() + " residences (" + (mysql ? "MySQL" : "SQLite") + ").");
            return true;
        } catch (SQLException e) {
            plugin.getLogger().severe("Database error: " + e.getMessage());
            return false;
        }
    }

    public void save(Residence r) {
        // Snapshot the values on the calling thread before handing off to the database thread
        String id = r.id.toString(), owner = r.owner.toString(), name = r.name, world = r.world;
        // Array order matches columns 5 to 10 (min_x, min_y, min_z, max_x, max_y, max_z); t
        // matches columns 11 to 15.
        int[] b = {r.minX, r.minY, r.minZ, r.maxX, r.maxY, r.maxZ};
        double[] t = {r.tpX, r.tpY, r.tpZ, r.tpYaw, r.tpPitch};
        String flags = r.flagsToString(), trusted = r.trustedToString();
        async(c -> {
            // REPLACE overwrites any row with the same id, so the same call serves both a new
            // residence and an update.
            try (PreparedStatement ps = c.prepareStatement("REPLACE INTO " + tRes + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
                ps.setString(1, id);
                ps.setString(2, owner);
                ps.setString(3, name);
                ps.setString(4, world);
                for (int i = 0; i < 6; i++) ps.setInt(5 + i, b[i]);
                for (int i = 0; i < 5; i++) ps.setDouble(11 + i, t[i]);
                ps.setString(16, flags);
                ps.setString(17, trusted);
                ps.executeUpdate();
            }
        });
    }

    private void deleteFromDb(UUID id) {
        String u = id.toString();
        async(c -> {
            try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + tRes + " WHERE id = ?")) {
                ps.setString(1, u);
                ps.executeUpdate();
            }
        });
    }

    /**
     * Stops taking tasks, waits up to ten seconds for queued writes, then closes the connection;
     * any exception, including interruption, is swallowed.
     */
    public void shutdown() {
        db.shutdown();
        try {
            db.awaitTermination(10, TimeUnit.SECONDS);
            if (conn != null) conn.close();
        } catch (Exception ignored) {
        }
    }

    // Packs chunk coordinates into a single long: x in the high 32 bits, z in the low 32 bits
    private static long key(int cx, int cz) {
        // The mask stops a negative z from sign-extending over the x half: key(-1, 2) gives
        // 0xFFFFFFFF00000002, and key(0, -1) gives 0x00000000FFFFFFFF.
        return (long) cx << 32 | (cz & 0xffffffffL);
    }

    private void register(Residence r) {
        all.put(r.id, r);
        byOwner.computeIfAbsent(r.owner, k -> new ArrayList<>()).add(r);
        // There is no duplicate check here; registering the same residence twice lists it twice in
        // byOwner and in every chunk it covers.
        index(r, true);
    }

    private void index(Residence r, boolean add) {
        Map<Long, List<Residence>> m = index.computeIfAbsent(r.world, w -> new HashMap<>());
        // Shifting right by 4 floors toward negative infinity, so blocks 0..15 fall in chunk 0 and
        // block -1 falls in chunk -1. A residence spanning x -5..20 covers chunks -1, 0 and 1.
        for (int cx = r.minX >> 4; cx <= r.maxX >> 4; cx++) {
            for (int cz = r.minZ >> 4; cz <= r.maxZ >> 4; cz++) {
                long k = key(cx, cz);
                if (add) m.computeIfAbsent(k, x -> new ArrayList<>()).add(r);
                else {
                    List<Residence> l = m.get(k);
                    if (l != null) {
                        l.remove(r);
                        // Dropping emptied chunk lists keeps the index holding only chunks that
                        // still have residences.
                        if (l.isEmpty()) m.remove(k);
                    }
                }
            }
        }
    }

    public void add(Residence r) {
        register(r);
        save(r);
    }

    public void remove(Residence r) {
        // Memory is updated at once and the row delete is queued. The owner's list can stay in
        // byOwner even when it becomes empty.
        all.remove(r.id);
        List<Residence> l = byOwner.get(r.owner);
        if (l != null) l.remove(r);
        index(r, false);
        deleteFromDb(r.id);
    }

    public void resize(Residence r, int minX, int maxX, int minZ, int maxZ) {
        // Must unindex with the old bounds before changing them; otherwise the old chunks would
        // keep pointing at this residence. Y bounds are left as they were.
        index(r, false);
        r.minX = minX;
        r.maxX = maxX;
        r.minZ = minZ;
        r.maxZ = maxZ;
        index(r, true);
        save(r);
    }

    /**
     * Looks up only the chunk holding the location, then returns the first residence in that list
     * whose contains() accepts the block. Returns null for a location without a world or an
     * unindexed world or chunk.
     */
    public Residence at(Location loc) {
        World w = loc.getWorld();
        if (w == null) return null;
        Map<Long, List<Residence>> m = index.get(w.getName());
        if (m == null) return null;
        List<Residence> l = m.get(key(loc.getBlockX() >> 4, loc.getBlockZ() >> 4));
        if (l == null) return null;
        for (Residence r : l) if (r.contains(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ())) return r;
        return null;
    }

    public Residence overlapping(String world, int minX, int minZ, int maxX, int maxZ) {
        return overlappingExcept(world, minX, minZ, maxX, maxZ, null);
    }

    /**
     * Checks every chunk of the query rectangle and tests inclusive X/Z bounds only, ignoring Y.
     * For example, a query of x 0..10 matches a residence at x 10..20. ignore is compared by
     * reference so a resize can skip the residence itself.
     */
    public Residence overlappingExcept(String world, int minX, int minZ, int maxX, int maxZ, Residence ignore) {
        Map<Long, List<Residence>> m = index.get(world);
        if (m == null) return null;
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++)
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                List<Residence> l = m.get(key(cx, cz));
                if (l == null) continue;
                for (Residence r : l)
                    if (r != ignore && r.minX <= maxX && r.maxX >= minX && r.minZ <= maxZ && r.maxZ >= minZ) return r;
            }
        return null;
    }

    public List<Residence> ownedBy(UUID owner) {
        // Returns the list stored in byOwner itself, or an immutable empty list for an owner with
        // none.
        return byOwner.getOrDefault(owner, List.of());
    }

    public Residence find(UUID owner, String name) {
        // Name match ignores case and returns the first hit in list order.
        for (Residence r : ownedBy(owner)) if (r.name.equalsIgnoreCase(name)) return r;
        return null;
    }

    public Residence byId(UUID id) {
        return all.get(id);
    }

    public int extraSlots(UUID id) {
        return extra.getOrDefault(id, 0);
    }

    public void setExtraSlots(UUID id, int value) {
        // The in-memory value changes even when storage is not ready, in which case the database
        // write is dropped.
        extra.put(id, value);
        String u = id.toString();
        async(c -> {
            try (PreparedStatement ps = c.prepareStatement("REPLACE INTO " + tData + " (uuid, extra_slots) VALUES (?, ?)")) {
                ps.setString(1, u);
                ps.setInt(2, value);
                ps.executeUpdate();
            }
        });
    }

    /**
     * Runs synchronously on the given connection and reads the residence fields at call time; only
     * the migration on the database thread uses it. A row with the same id is left as it is.
     */
    private void writeResidence(Connection c, Residence r) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + tRes + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE id = id")) {
            ps.setString(1, r.id.toString());
            ps.setString(2, r.owner.toString());
            ps.setString(3, r.name);
            ps.setString(4, r.world);
            ps.setInt(5, r.minX);
            ps.setInt(6, r.minY);
            ps.setInt(7, r.minZ);
            ps.setInt(8, r.maxX);
            ps.setInt(9, r.maxY);
            ps.setInt(10, r.maxZ);
            ps.setDouble(11, r.tpX);
            ps.setDouble(12, r.tpY);
            ps.setDouble(13, r.tpZ);
            ps.setDouble(14, r.tpYaw);
            ps.setDouble(15, r.tpPitch);
            ps.setString(16, r.flagsToString());
            ps.setString(17, r.trustedToString());
            ps.executeUpdate();
        }
    }

    // Copies residences and player data from the SQLite file into the active MySQL storage
    public void migrateFromSqlite(BiConsumer<String, Integer> done) {
        // Migration needs MySQL as the active storage and a successful load(); otherwise the
        // callback gets a message key and 0 at once, on the calling thread.
        if (!mysql || !ready) {
            done.accept("migrate-no-mysql", 0);
            return;
        }
        File file = new File(plugin.getDataFolder(), plugin.getConfig().getString("storage.sqlite.file", "residences.db"));
        if (!file.exists()) {
            done.accept("migrate-no-file", 0);
            return;
        }
        // Queued on the database thread, so the migration is ordered with the other pending
        // writes.
        db.execute(() -> {
            List<Residence> loaded = new ArrayList<>();
            Map<UUID, Integer> slots = new HashMap<>();
            try {
                Class.forName("org.sqlite.JDBC");
                String url = "jdbc:sqlite:" + file.getAbsolutePath();
                // Reads the unprefixed residences table from the SQLite file, using a separate
                // connection for each query.
                try (Connection sc = DriverManager.getConnection(url); Statement st = sc.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM residences")) {
                    while (rs.next()) {
                        Residence r = new Residence(UUID.fromString(rs.getString("id")), UUID.fromString(rs.getString("owner")), rs.getString("name"), rs.getString("world"),
                                rs.getInt("min_x"), rs.getInt("min_y"), rs.getInt("min_z"), rs.getInt("max_x"), rs.getInt("max_y"), rs.getInt("max_z"));
                        r.setTeleport(rs.getDouble("tp_x"), rs.getDouble("tp_y"), rs.getDouble("tp_z"), rs.getFloat("tp_yaw"), rs.getFloat("tp_pitch"));
                        r.loadFlags(rs.getString("flags"));
                        r.loadTrusted(rs.getString("trusted"));
                        loaded.add(r);
                    }
                }
                try (Connection sc = DriverManager.getConnection(url); Statement st = sc.createStatement(); ResultSet rs = st.executeQuery("SELECT uuid, extra_slots FROM player_data")) {
                    while (rs.next()) slots.put(UUID.fromString(rs.getString(1)), rs.getInt(2));
                } catch (SQLException ignored) {
                }
                ensure();
                for (Residence r : loaded) writeResidence(conn, r);
                for (Map.Entry<UUID, Integer> entry : slots.entrySet()) {
                    try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + tData + " (uuid, extra_slots) VALUES (?, ?) ON DUPLICATE KEY UPDATE uuid = uuid")) {
                        ps.setString(1, entry.getKey().toString());
                        ps.setInt(2, entry.getValue());
                        ps.executeUpdate();
                    }
                }
            } catch (Exception ex) {
                plugin.getLogger().severe("Migration failed: " + ex.getMessage());
                // Failure of any step, including a bad UUID, reports back on the server main
                // thread.
                Bukkit.getScheduler().runTask(plugin, () -> done.accept("migrate-failed", 0));
                return;
            }
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Applied on the main thread. Only ids not already in memory are registered, and
                // slot counts only fill players without one; the count passed on is every
                // residence read from the file.
                for (Residence r : loaded) if (!all.containsKey(r.id)) register(r);
                slots.forEach(extra::putIfAbsent);
                done.accept("migrate-ok", loaded.size());
            });
        });
    }
}
