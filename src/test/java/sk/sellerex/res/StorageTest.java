/*
 * Checks plugin start-up and storage. The default run writes config.yml and keeps data in a SQLite
 * file; config(MYSQL) moves storage to MySQL tables with a prefix; "res migrate" copies the SQLite
 * file into MySQL. Persistence is proved by restarting through the harness and reading back
 * through manager(). The MySQL tests need a local server on port 3306 with a database named test
 * and user root with an empty password. Before each MySQL test, mysql() drops the prefixed tables.
 */
package sk.sellerex.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class StorageTest extends PluginHarness {
    /**
     * The rpt_ prefix here must match the table names that mysql() drops and that the MySQL test
     * queries.
     */
    static final String MYSQL = "storage:\n  type: MYSQL\n  table-prefix: rpt_\n  mysql:\n    host: localhost\n    database: test\n";

    /**
     * Opens a separate JDBC connection to the same database the MYSQL configuration points at, so
     * tests can inspect tables behind the plugin's back.
     */
    static Connection db() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/test?sslMode=DISABLED", "root", "");
    }

    /** Drops this test's MySQL tables, then starts again on MySQL. */
    void mysql() throws Exception {
        try (Connection c = db();
             Statement st = c.createStatement()) {
            // Dropping the tables before config(MYSQL) makes the plugin start on empty tables, so
            // rows from an earlier run cannot satisfy an assertion.
            st.executeUpdate("DROP TABLE IF EXISTS rpt_residences, rpt_player_data");
        }
        config(MYSQL);
    }

    @Test
    void enableWritesConfigHooksVaultAndRegistersTheCommand() throws Exception {
        assertTrue(new File(dir, "plugins/ResPlus/config.yml").isFile());
        assertTrue(plugin.economyAvailable());
        res(steve, "help");
        // Help sends exactly 16 messages, so adding or removing a help line changes this count.
        assertEquals(16, steve.messages.size());
        stop();
        // Started with false, the plugin still enables but reports no economy.
        start(false);
        assertTrue(plugin.isEnabled());
        assertFalse(plugin.economyAvailable());
        stop();
        assertFalse(plugin.isEnabled());
    }

    @Test
    void storageThatCannotOpenDisablesThePlugin() throws Exception {
        // Port 1 gives a MySQL connection that cannot open, which must leave the plugin disabled.
        config("storage:\n  type: MYSQL\n  mysql:\n    host: localhost\n    port: 1\n");
        assertFalse(plugin.isEnabled());
        res(steve, "list");
        // While disabled, a command produces no messages at all.
        assertTrue(steve.messages.isEmpty());
        // A SQLite file under a folder that does not exist also keeps the plugin disabled.
        config("storage:\n  sqlite:\n    file: no/such/folder/res.db\n");
        assertFalse(plugin.isEnabled());
    }

    /** A residence with its bounds, teleport point, flags and trusted players, and bought slots, after a restart. */
    void keepsEverythingOverARestart() throws Exception {
        // The teleport point is taken from where Steve stands when claiming, which is why tpX
        // reads back as 5.5.
        steve.move(5.5, 64, 5.5);
        claim(steve, "home", 0, 0, 9, 9);
        res(steve, "trust Alex");
        res(steve, "flag pvp on");
        manager().setExtraSlots(steve.getUniqueId(), 2);
        restart();
        Residence r = manager().find(steve.getUniqueId(), "home");
        // Although the claim gave only x and z corners, it spans the full height from -64 to 319.
        assertEquals(java.util.List.of(0, -64, 0, 9, 319, 9), java.util.List.of(r.minX, r.minY, r.minZ, r.maxX, r.maxY, r.maxZ));
        assertEquals(5.5, r.tpX);
        assertEquals(Boolean.TRUE, r.flags.get(Flag.PVP));
        assertTrue(r.trusted.contains(alex.getUniqueId()));
        assertEquals(2, manager().extraSlots(steve.getUniqueId()));
    }

    @Test
    void sqliteKeepsResidencesAndSlots() throws Exception {
        keepsEverythingOverARestart();
        // With no storage configured, data goes to residences.db in the plugin folder.
        assertTrue(new File(dir, "plugins/ResPlus/residences.db").isFile());
    }

    @Test
    void mysqlKeepsResidencesAndSlotsInPrefixedTables() throws Exception {
        mysql();
        keepsEverythingOverARestart();
        try (Connection c = db();
             Statement st = c.createStatement(); var rs = st.executeQuery("SELECT name FROM rpt_residences")) {
            assertTrue(rs.next());
            assertEquals("home", rs.getString(1));
        }
    }

    @Test
    void migrateCopiesTheSqliteFileIntoMysql() throws Exception {
        claim(steve, "home", 0, 0, 9, 9);
        manager().setExtraSlots(steve.getUniqueId(), 1);
        steve.grant("res.admin", true);
        res(steve, "migrate");
        // Migration is refused while storage is still SQLite.
        saw(steve, "migrate-no-mysql");
        mysql();
        res(alex, "migrate");
        saw(alex, "no-permission");
        steve.grant("res.admin", true);
        res(steve, "migrate");
        // Migration reports through a later message, so the test waits for migrate-ok with a count
        // of 1 residence.
        await(() -> got(steve, "migrate-ok", "count", 1));
        assertTrue(manager().find(steve.getUniqueId(), "home") != null);
        restart();
        assertTrue(manager().find(steve.getUniqueId(), "home") != null);
        assertEquals(1, manager().extraSlots(steve.getUniqueId()));
        // A second run keeps what changed in MySQL since the first.
        steve.move(5, 64, 5);
        res(steve, "flag pvp on");
        manager().setExtraSlots(steve.getUniqueId(), 3);
        steve.grant("res.admin", true);
        res(steve, "migrate");
        await(() -> got(steve, "migrate-ok", "count", 1));
        restart();
        // After the second run MySQL keeps pvp on and 3 slots rather than the file's older state
        // of no flag and 1 slot, so migrating again does not overwrite newer MySQL rows.
        assertEquals(Boolean.TRUE, manager().find(steve.getUniqueId(), "home").flags.get(Flag.PVP));
        assertEquals(3, manager().extraSlots(steve.getUniqueId()));
    }

    @Test
    void migrateReportsAMissingOrBrokenFile() throws Exception {
        mysql();
        File file = new File(dir, "plugins/ResPlus/residences.db");
        file.delete();
        steve.grant("res.admin", true);
        res(steve, "migrate");
        // A missing file is reported at once, without waiting.
        saw(steve, "migrate-no-file");
        Files.writeString(file.toPath(), "not a database");
        res(steve, "migrate");
        // A file that is not a database ends in migrate-failed, and no residence appears in MySQL.
        await(() -> got(steve, "migrate-failed"));
        assertNull(manager().find(steve.getUniqueId(), "home"));
    }
}
