/*
 * Stores each player's warehouse in a SQLite file under the world folder, through one shared
 * static JDBC connection, with ConcurrentHashMap caches in front of most reads. init must run
 * first: it loads a driver, opens the connection, creates the tables and switches the journal to
 * WAL. Most methods return a fallback value or do nothing until isReady is true. The metadata,
 * tab-name, item and lock getters fill their caches from the database, setters upsert and then
 * write through to the cache, and clearCache or close drop entries so the next read goes back to
 * the tables. Items are kept as one row per non-empty slot holding itemToSnbt text, turned back by
 * snbtToItem; backups copy the whole file or write one player's rows to JSON, which
 * importPlayerWarehouse replays in one transaction.
 */
package com.galreria.storage.db;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galreria.storage.config.ModConfig;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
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
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2487;

public class DatabaseManager {
    /**
     * Null until init succeeds. Because every method shares this one connection, turning
     * auto-commit off in saveItems or importPlayerWarehouse also puts any statement run meanwhile
     * into that open transaction.
     */
    private static Connection connection;
    /**
     * Set by init; backupCompleteDatabase returns false while this is null or the file is absent.
     */
    private static File dbFile;
    /**
     * When set, getSQLiteConnection calls connect on this instance directly instead of looking the
     * driver up through DriverManager.
     */
    private static Driver sqliteDriver;
    /**
     * Set only after a driver instance is built, so a failed load is tried again on the next call.
     */
    private static boolean driverLoaded = false;

    // Thread-safe in-memory caches for locked slots, items, and metadata
    private static final Map<UUID, Map<String, String>> lockedSlotsCache = new ConcurrentHashMap<>();
    /**
     * Keyed "uuid:tabIndex". getItems and saveItems put their own copies here and hand out copies,
     * while updateCachedSlot edits a cached list in place.
     */
    private static final Map<String, class_2371<class_1799>> itemsCache = new ConcurrentHashMap<>();
    /**
     * A missing entry means "not read yet"; setUnlockedTabs, setAutoSort and setPlayerTheme fill
     * these only after their upsert succeeds.
     */
    private static final Map<UUID, Integer> unlockedTabsCache = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> autoSortCache = new ConcurrentHashMap<>();
    private static final Map<UUID, String> themeCache = new ConcurrentHashMap<>();
    private static final Map<String, String> tabNamesCache = new ConcurrentHashMap<>(); // key: uuid:tabIndex

    /**
     * Synchronized so two callers cannot both build a driver. The classpath is tried first; only
     * if that throws is the jar copied out of the mod's resources into worldPath/rpg_warehouse/lib
     * and loaded. Failures are only logged: sqliteDriver stays null and getSQLiteConnection then
     * falls back to DriverManager.
     */
    public static synchronized void ensureDriverLoaded(java.nio.file.Path worldPath) {
        if (driverLoaded) {
            return;
        }
        try {
            // Try loading from classpath first
            Class<?> jdbcClass = null;
            try {
                // The first name is checked first, and org.sqlite.JDBC is tried on a
                // ClassNotFoundException. Any exception from either lookup or from the constructor
                // reaches the broad catch below and leads to the dynamic load.
                jdbcClass = Class.forName("com.galreria.storage.sqlite.JDBC");
            } catch (ClassNotFoundException e) {
                // Fall back to the standard JDBC class name
                jdbcClass = Class.forName("org.sqlite.JDBC");
            }
            sqliteDriver = (Driver) jdbcClass.getDeclaredConstructor().newInstance();
            driverLoaded = true;
            System.out.println("[RPG Warehouse Storage] SQLite JDBC driver found on classpath.");
            return;
        } catch (Exception e) {
            // Not found on classpath, proceed to extract/load dynamically
        }

        try {
            File dbDir = new File(worldPath.toFile(), "rpg_warehouse");
            File libDir = new File(dbDir, "lib");
            if (!libDir.exists()) {
                libDir.mkdirs();
            }

            File jarFile = new File(libDir, "sqlite-jdbc-3.43.0.0.jar");
            // A jar already in lib is reused as is. The check also matters because Files.copy
            // throws when the target file exists.
            if (!jarFile.exists()) {
                // Copy from jar resources
                try (java.io.InputStream in = DatabaseManager.class.getResourceAsStream("/galreria/lib/sqlite-jdbc-3.43.0.0.jar")) {
                    // getResourceAsStream gives null for a missing resource; throwing here sends
                    // the case to the outer catch, which logs it and leaves the driver unloaded.
                    if (in == null) {
                        throw new java.io.FileNotFoundException("Embedded SQLite JDBC driver not found in resources!");
                    }
                    Files.copy(in, jarFile.toPath());
                }
            }

            // Load the driver through a new URLClassLoader
            java.net.URL jarUrl = jarFile.toURI().toURL();
            // The parent is this class's loader, so classes it can already see resolve through it
            // first. The new loader is kept reachable by the driver instance built from it.
            java.net.URLClassLoader classLoader = new java.net.URLClassLoader(new java.net.URL[]{jarUrl}, DatabaseManager.class.getClassLoader());
            // initialize is true, so the driver class's static initializer runs before the
            // instance is created.
            Class<?> jdbcClass = Class.forName("org.sqlite.JDBC", true, classLoader);
            sqliteDriver = (Driver) jdbcClass.getDeclaredConstructor().newInstance();
            driverLoaded = true;
            System.out.println("[RPG Warehouse Storage] Dynamically loaded SQLite JDBC driver from: " + jarFile.getAbsolutePath());
        } catch (Exception ex) {
            System.err.println("[RPG Warehouse Storage] Failed to dynamically load SQLite JDBC driver:");
            ex.printStackTrace();
        }
    }

    /**
     * Connects with empty Properties when a driver instance exists; otherwise DriverManager must
     * find a registered driver for the jdbc:sqlite URL, or it throws SQLException.
     */
    public static Connection getSQLiteConnection(String url) throws java.sql.SQLException {
        if (sqliteDriver != null) {
            return sqliteDriver.connect(url, new java.util.Properties());
        }
        return DriverManager.getConnection(url);
    }

    /**
     * Any failure is logged and swallowed, so the connection may stay null. isReady then reports
     * false, and the gated methods return their defaults.
     */
    public static void init(java.nio.file.Path worldPath) {
        try {
            // Ensure sqlite driver is loaded
            ensureDriverLoaded(worldPath);

            // Determine path: worldPath/rpg_warehouse/warehouse_db.db
            File dbDir = new File(worldPath.toFile(), "rpg_warehouse");
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }
            dbFile = new File(dbDir, "warehouse_db.db");

            // The absolute path yields a URL such as
            // jdbc:sqlite:/worlds/w/rpg_warehouse/warehouse_db.db. SQLite creates the file on
            // first connect.
            String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
            connection = getSQLiteConnection(url);

            createTables();

            // Enable WAL journal mode
            try (Statement walStmt = connection.createStatement()) {
                // In WAL mode, committed changes can stay in a side file until a checkpoint, which
                // is why backupCompleteDatabase forces one. synchronous=NORMAL is a per-connection
                // setting, so it applies only to this connection.
                walStmt.execute("PRAGMA journal_mode=WAL");
                walStmt.execute("PRAGMA synchronous=NORMAL");
            }

            System.out.println("[RPG Warehouse Storage] SQLite Database initialized successfully.");
        } catch (Exception e) {
            System.err.println("[RPG Warehouse Storage] Failed to initialize database:");
            e.printStackTrace();
        }
    }

    /**
     * Also false after close, because closing makes isClosed return true even though the field
     * keeps the old connection object.
     */
    public static boolean isReady() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Every statement uses IF NOT EXISTS, so this runs on each init without touching existing
     * rows. An SQLException from any statement except the theme ALTER ends init's setup.
     */
    private static void createTables() throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            // Table for warehouse items
            stmt.execute("CREATE TABLE IF NOT EXISTS warehouse_items (" +
                    "player_uuid VARCHAR(36), " +
                    "tab_index INT, " +
                    "slot_index INT, " +
                    "item_snbt TEXT, " +
                    "PRIMARY KEY (player_uuid, tab_index, slot_index))");

            // Table for player metadata (unlocked tabs, auto-sort preference & theme)
            stmt.execute("CREATE TABLE IF NOT EXISTS player_metadata (" +
                    "player_uuid VARCHAR(36) PRIMARY KEY, " +
                    "unlocked_tabs INT DEFAULT 1, " +
                    "auto_sort BOOLEAN DEFAULT FALSE, " +
                    "theme VARCHAR(32) DEFAULT 'VANILLA')");

            // Try to add theme column if missing (Migration)
            try {
                // On a player_metadata table without theme, this adds the column. Where it exists,
                // SQLite rejects the duplicate column, and the error is ignored, so this runs on
                // every start.
                stmt.execute("ALTER TABLE player_metadata ADD COLUMN theme VARCHAR(32) DEFAULT 'VANILLA'");
            } catch (SQLException ignored) {
                // Already exists
            }

            // Table for custom tab names
            stmt.execute("CREATE TABLE IF NOT EXISTS tab_names (" +
                    "player_uuid VARCHAR(36), " +
                    "tab_index INT, " +
                    "tab_name VARCHAR(32), " +
                    "PRIMARY KEY (player_uuid, tab_index))");

            // Table for audit logs
            stmt.execute("CREATE TABLE IF NOT EXISTS audit_logs (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "admin_name VARCHAR(255), " +
                    "target_name VARCHAR(255), " +
                    "action VARCHAR(255), " +
                    "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");

            // Table for locked slots
            stmt.execute("CREATE TABLE IF NOT EXISTS locked_slots (" +
                    "player_uuid VARCHAR(36), " +
                    "tab_index INT, " +
                    "slot_index INT, " +
                    "lock_reason VARCHAR(255), " +
                    "locked_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                    "PRIMARY KEY (player_uuid, tab_index, slot_index))");
        }
    }

    /**
     * The caches are cleared even if closing fails, so a later init does not serve entries read
     * from an earlier connection. dbFile and the loaded driver are kept.
     */
    public static void close() {
        // Clear all In-Memory caches on close
        lockedSlotsCache.clear();
        itemsCache.clear();
        unlockedTabsCache.clear();
        autoSortCache.clear();
        themeCache.clear();
        tabNamesCache.clear();
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
                System.out.println("[RPG Warehouse Storage] SQLite Database connection closed.");
            }
        } catch (SQLException e) {
            System.err.println("[RPG Warehouse Storage] Error closing database:");
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when not ready, on a failed query or on a miss; only a miss also writes a default
     * row so later upserts of other columns find it present.
     */
    public static int getUnlockedTabs(UUID playerUuid) {
        if (!isReady()) return 1;
        Integer cached = unlockedTabsCache.get(playerUuid);
        if (cached != null) return cached;

        String query = "SELECT unlocked_tabs FROM player_metadata WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    int val = rs.getInt("unlocked_tabs");
                    unlockedTabsCache.put(playerUuid, val);
                    return val;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return 1;
        }
        // Insert default row if not found
        setUnlockedTabs(playerUuid, 1);
        return 1;
    }

    public static void setUnlockedTabs(UUID playerUuid, int count) {
        if (!isReady()) return;
        // When the row is missing, the insert gives the other columns their table defaults
        // (auto_sort FALSE, theme 'VANILLA'); otherwise only unlocked_tabs changes. The cache is
        // updated only after the statement succeeds.
        String query = "INSERT INTO player_metadata (player_uuid, unlocked_tabs) VALUES (?, ?) " +
                "ON CONFLICT(player_uuid) DO UPDATE SET unlocked_tabs = excluded.unlocked_tabs";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, count);
            ps.executeUpdate();
            unlockedTabsCache.put(playerUuid, count);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getUnlockedTabs, a player with no row gets false without a row being written or
     * anything cached, so each such call queries again.
     */
    public static boolean getAutoSort(UUID playerUuid) {
        if (!isReady()) return false;
        Boolean cached = autoSortCache.get(playerUuid);
        if (cached != null) return cached;

        String query = "SELECT auto_sort FROM player_metadata WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    boolean val = rs.getBoolean("auto_sort");
                    autoSortCache.put(playerUuid, val);
                    return val;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setAutoSort(UUID playerUuid, boolean enabled) {
        if (!isReady()) return;
        String query = "INSERT INTO player_metadata (player_uuid, auto_sort) VALUES (?, ?) " +
                "ON CONFLICT(player_uuid) DO UPDATE SET auto_sort = excluded.auto_sort";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setBoolean(2, enabled);
            ps.executeUpdate();
            autoSortCache.put(playerUuid, enabled);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A NULL theme column is read as "VANILLA" and cached. A player with no row also gets
     * "VANILLA", but uncached, and a failed query gives "VANILLA" too.
     */
    public static String getPlayerTheme(UUID playerUuid) {
        if (!isReady()) return "VANILLA";
        String cached = themeCache.get(playerUuid);
        if (cached != null) return cached;

        String query = "SELECT theme FROM player_metadata WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String t = rs.getString("theme");
                    String val = t != null ? t : "VANILLA";
                    themeCache.put(playerUuid, val);
                    return val;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "VANILLA";
    }

    public static void setPlayerTheme(UUID playerUuid, String themeName) {
        if (!isReady()) return;
        // Same upsert pattern as setUnlockedTabs: a new row takes the defaults for unlocked_tabs
        // and auto_sort, and an existing row changes only theme.
        String query = "INSERT INTO player_metadata (player_uuid, theme) VALUES (?, ?) " +
                "ON CONFLICT(player_uuid) DO UPDATE SET theme = excluded.theme";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, themeName);
            ps.executeUpdate();
            themeCache.put(playerUuid, themeName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an unnamed tab. Only non-null names are cached, so a tab without a name is
     * queried each time it is asked for.
     */
    public static String getTabName(UUID playerUuid, int tabIndex) {
        if (!isReady()) return null;
        String cacheKey = playerUuid.toString() + ":" + tabIndex;
        String cached = tabNamesCache.get(cacheKey);
        if (cached != null) return cached;

        String query = "SELECT tab_name FROM tab_names WHERE player_uuid = ? AND tab_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String val = rs.getString("tab_name");
                    if (val != null) {
                        tabNamesCache.put(cacheKey, val);
                        return val;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setTabName(UUID playerUuid, int tabIndex, String name) {
        if (!isReady()) return;
        // The (player_uuid, tab_index) primary key makes renaming a tab overwrite its one row
        // instead of adding a second.
        String query = "INSERT INTO tab_names (player_uuid, tab_index, tab_name) VALUES (?, ?, ?) " +
                "ON CONFLICT(player_uuid, tab_index) DO UPDATE SET tab_name = excluded.tab_name";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            ps.setString(3, name);
            ps.executeUpdate();
            if (name != null) {
                tabNamesCache.put(playerUuid.toString() + ":" + tabIndex, name);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * When not ready, or on a database miss, the result is a list of expectedSlots entries, all
     * class_1799.field_8037. A cache hit returns a copy sized like the cached list, which comes
     * from whichever call filled it, not from this expectedSlots.
     */
    public static class_2371<class_1799> getItems(UUID playerUuid, int tabIndex, int expectedSlots) {
        if (!isReady()) {
            return class_2371.method_10213(expectedSlots, class_1799.field_8037);
        }
        String cacheKey = playerUuid.toString() + ":" + tabIndex;
        class_2371<class_1799> cached = itemsCache.get(cacheKey);
        if (cached != null) {
            return copyItemList(cached);
        }

        class_2371<class_1799> list = class_2371.method_10213(expectedSlots, class_1799.field_8037);
        String query = "SELECT slot_index, item_snbt FROM warehouse_items WHERE player_uuid = ? AND tab_index = ?";

        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int slot = rs.getInt("slot_index");
                    String snbt = rs.getString("item_snbt");
                    // Rows outside 0 to expectedSlots-1 are skipped: with expectedSlots 27, a row
                    // at slot 30 is left out of the list. Unreadable text becomes field_8037
                    // through snbtToItem.
                    if (slot >= 0 && slot < expectedSlots) {
                        list.set(slot, snbtToItem(snbt));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed read is not cached, so the next call reads the stored items again.
            return list;
        }

        // A copy goes into the cache so the caller can change the returned list without altering
        // the cached state.
        itemsCache.put(cacheKey, copyItemList(list));
        return list;
    }

    /**
     * Keeps the size. Entries that fail method_7960 are copied with method_7972, and the rest stay
     * as the field_8037 fill from method_10213, so the copy shares no entry objects with the
     * source.
     */
    private static class_2371<class_1799> copyItemList(class_2371<class_1799> list) {
        class_2371<class_1799> copy = class_2371.method_10213(list.size(), class_1799.field_8037);
        for (int i = 0; i < list.size(); i++) {
            class_1799 stack = list.get(i);
            if (!stack.method_7960()) {
                copy.set(i, stack.method_7972());
            }
        }
        return copy;
    }

    /**
     * Replaces a whole tab: all its rows are deleted, then one row is inserted per entry that
     * fails method_7960, using the list index as slot_index. For example, 27 entries with only
     * indexes 0 and 5 filled leave two rows. Delete and insert commit together or not at all.
     */
    public static void saveItems(UUID playerUuid, int tabIndex, List<class_1799> items) {
        if (!isReady()) return;
        try {
            // SQLite transaction
            connection.setAutoCommit(false);
            // Delete old items for this tab
            String delete = "DELETE FROM warehouse_items WHERE player_uuid = ? AND tab_index = ?";
            try (PreparedStatement psDel = connection.prepareStatement(delete)) {
                psDel.setString(1, playerUuid.toString());
                psDel.setInt(2, tabIndex);
                psDel.executeUpdate();
            }

            // Insert new items
            String insert = "INSERT INTO warehouse_items (player_uuid, tab_index, slot_index, item_snbt) VALUES (?, ?, ?, ?)";
            try (PreparedStatement psIns = connection.prepareStatement(insert)) {
                for (int i = 0; i < items.size(); i++) {
                    class_1799 stack = items.get(i);
                    if (!stack.method_7960()) {
                        psIns.setString(1, playerUuid.toString());
                        psIns.setInt(2, tabIndex);
                        psIns.setInt(3, i);
                        psIns.setString(4, itemToSnbt(stack));
                        psIns.addBatch();
                    }
                }
                psIns.executeBatch();
            }
            // The cache is replaced only after commit. On failure, the rollback keeps the old
            // rows, and the old cache entry stays as it was.
            connection.commit();
            
            // Update the itemsCache with a deep copy of the items
            class_2371<class_1799> cacheList = class_2371.method_10213(items.size(), class_1799.field_8037);
            for (int ci = 0; ci < items.size(); ci++) {
                class_1799 cStack = items.get(ci);
                if (!cStack.method_7960()) {
                    cacheList.set(ci, cStack.method_7972());
                }
            }
            itemsCache.put(playerUuid.toString() + ":" + tabIndex, cacheList);
        } catch (SQLException e) {
            try {
                connection.rollback();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            try {
                // Restored on both paths, because the other writers depend on auto-commit to
                // commit their single statements.
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tab-keyed item and name entries are removed only for tab indexes 0 through 63.
     */
    public static void clearCache(UUID playerUuid) {
        lockedSlotsCache.remove(playerUuid);
        unlockedTabsCache.remove(playerUuid);
        autoSortCache.remove(playerUuid);
        themeCache.remove(playerUuid);
        for (int i = 0; i < 64; i++) {
            itemsCache.remove(playerUuid.toString() + ":" + i);
            tabNamesCache.remove(playerUuid.toString() + ":" + i);
        }
    }

    /**
     * Changes a cached tab list only when one exists and slotIndex is inside it; otherwise nothing
     * is cached to patch, and the next getItems reads the table. A copy is stored, so later
     * changes to the caller's stack do not reach the cache.
     */
    public static void updateCachedSlot(UUID playerUuid, int tabIndex, int slotIndex, class_1799 stack) {
        String cacheKey = playerUuid.toString() + ":" + tabIndex;
        class_2371<class_1799> cached = itemsCache.get(cacheKey);
        if (cached != null && slotIndex >= 0 && slotIndex < cached.size()) {
            cached.set(slotIndex, stack.method_7960() ? class_1799.field_8037 : stack.method_7972());
        }
    }

    // ==== Locked Slots Management ====

    public static void lockSlot(UUID playerUuid, int tabIndex, int slotIndex, String lockReason) {
        // The upsert means locking an already locked slot replaces its reason and resets
        // locked_at. The player's whole lock map is dropped rather than patched, so the next
        // isSlotLocked or getLockedSlots reloads it from the table.
        if (!isReady()) return;
        String query = "INSERT INTO locked_slots (player_uuid, tab_index, slot_index, lock_reason, locked_at) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP) " +
                "ON CONFLICT(player_uuid, tab_index, slot_index) DO UPDATE SET lock_reason = excluded.lock_reason, locked_at = CURRENT_TIMESTAMP";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            ps.setInt(3, slotIndex);
            ps.setString(4, lockReason);
            ps.executeUpdate();
            lockedSlotsCache.remove(playerUuid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void unlockSlot(UUID playerUuid, int tabIndex, int slotIndex) {
        if (!isReady()) return;
        // Deleting a slot that was never locked changes zero rows but still drops the cached map.
        String query = "DELETE FROM locked_slots WHERE player_uuid = ? AND tab_index = ? AND slot_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            ps.setInt(3, slotIndex);
            ps.executeUpdate();
            lockedSlotsCache.remove(playerUuid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key has the form "tab:slot"; tab 2, slot 14 is checked as "2:14". The first check for a
     * player loads and caches the full map, even an empty one, so later checks do not query.
     */
    public static boolean isSlotLocked(UUID playerUuid, int tabIndex, int slotIndex) {
        if (!isReady()) return false;
        Map<String, String> cached = lockedSlotsCache.get(playerUuid);
        if (cached == null) {
            cached = loadLockedSlotsFromDatabase(playerUuid);
            lockedSlotsCache.put(playerUuid, cached);
        }
        return cached.containsKey(tabIndex + ":" + slotIndex);
    }

    /**
     * Values are lock reasons keyed "tab:slot". If the query throws partway through, the rows read
     * before the error are returned.
     */
    private static Map<String, String> loadLockedSlotsFromDatabase(UUID playerUuid) {
        Map<String, String> map = new HashMap<>();
        if (!isReady()) return map;
        String query = "SELECT tab_index, slot_index, lock_reason FROM locked_slots WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    String reason = rs.getString("lock_reason");
                    map.put(tab + ":" + slot, reason);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * The caller gets its own HashMap on both paths, and the cache holds a separate copy, so
     * changes by the caller never reach the cache.
     */
    public static Map<String, String> getLockedSlots(UUID playerUuid) {
        if (!isReady()) return new HashMap<>();
        Map<String, String> cached = lockedSlotsCache.get(playerUuid);
        if (cached != null) {
            return new HashMap<>(cached);
        }
        Map<String, String> map = loadLockedSlotsFromDatabase(playerUuid);
        lockedSlotsCache.put(playerUuid, new HashMap<>(map));
        return map;
    }

    // ==== Single Slot Insertion & Fetching ====

    public static class_1799 getItemInSlot(UUID playerUuid, int tabIndex, int slotIndex) {
        // When the tab is cached, the answer comes from there as a method_7972 copy, and an index
        // out of range gives field_8037. Otherwise a single row is read, and nothing is cached.
        if (!isReady()) return class_1799.field_8037;

        String cacheKey = playerUuid.toString() + ":" + tabIndex;
        class_2371<class_1799> cached = itemsCache.get(cacheKey);
        if (cached != null) {
            if (slotIndex >= 0 && slotIndex < cached.size()) {
                return cached.get(slotIndex).method_7972();
            }
            return class_1799.field_8037;
        }

        String query = "SELECT item_snbt FROM warehouse_items WHERE player_uuid = ? AND tab_index = ? AND slot_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            ps.setInt(3, slotIndex);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return snbtToItem(rs.getString("item_snbt"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return class_1799.field_8037;
    }

    /**
     * A stack where method_7960 is true deletes the slot's row; any other stack is upserted. The
     * cached tab list is patched only after the statement succeeds.
     */
    public static void setItemInSlot(UUID playerUuid, int tabIndex, int slotIndex, class_1799 stack) {
        if (!isReady()) return;
        if (stack.method_7960()) {
            // delete
            String query = "DELETE FROM warehouse_items WHERE player_uuid = ? AND tab_index = ? AND slot_index = ?";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, playerUuid.toString());
                ps.setInt(2, tabIndex);
                ps.setInt(3, slotIndex);
                ps.executeUpdate();
                updateCachedSlot(playerUuid, tabIndex, slotIndex, stack);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            String query = "INSERT INTO warehouse_items (player_uuid, tab_index, slot_index, item_snbt) VALUES (?, ?, ?, ?) " +
                    "ON CONFLICT(player_uuid, tab_index, slot_index) DO UPDATE SET item_snbt = excluded.item_snbt";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, playerUuid.toString());
                ps.setInt(2, tabIndex);
                ps.setInt(3, slotIndex);
                ps.setString(4, itemToSnbt(stack));
                ps.executeUpdate();
                updateCachedSlot(playerUuid, tabIndex, slotIndex, stack);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    // ==== Audit Logs Management ====

    public static void logAudit(String adminName, String targetName, String action) {
        // The timestamp column takes its CURRENT_TIMESTAMP default, so only the three names are
        // sent.
        if (!isReady()) return;
        String query = "INSERT INTO audit_logs (admin_name, target_name, action) VALUES (?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, adminName);
            ps.setString(2, targetName);
            ps.setString(3, action);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<String> getAuditLogs(int page, int pageSize) {
        List<String> logs = new ArrayList<>();
        if (!isReady()) return logs;
        // Pages start at 1: page 3 with pageSize 10 gives offset 20, the 21st to 30th newest
        // entries. Page 1 gives offset 0.
        int offset = (page - 1) * pageSize;
        String query = "SELECT admin_name, target_name, action, timestamp FROM audit_logs ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, pageSize);
            ps.setInt(2, offset);
            try (ResultSet rs = ps.executeQuery()) {
                // Each row becomes one line such as "[date time] Admin a -> Player b: action",
                // formatted in the JVM's default time zone.
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (rs.next()) {
                    String admin = rs.getString("admin_name");
                    String target = rs.getString("target_name");
                    String act = rs.getString("action");
                    java.sql.Timestamp ts = rs.getTimestamp("timestamp");
                    logs.add(String.format("[%s] Admin %s -> Player %s: %s", sdf.format(new java.util.Date(ts.getTime())), admin, target, act));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return logs;
    }

    // ==== Backup & Restore ====

    public static boolean backupCompleteDatabase(String serverTime) {
        // The folder is relative, so it resolves against the process working directory. Files.copy
        // fails if a file with the same serverTime name already exists, and that failure is caught
        // and reported as false.
        try {
            File backupFolder = new File("Player Warehouse Backups");
            if (!backupFolder.exists()) {
                backupFolder.mkdirs();
            }
            File backupFile = new File(backupFolder, "Player-WH-Backup-complete-" + serverTime + ".db");
            if (dbFile == null || !dbFile.exists()) {
                return false;
            }
            // Committed rows can still sit in the -wal file, so they are checkpointed into the main
            // file before it is copied.
            if (isReady()) {
                try (Statement stmt = connection.createStatement()) {
                    stmt.execute("PRAGMA wal_checkpoint(FULL)");
                }
            }
            Files.copy(dbFile.toPath(), backupFile.toPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The JSON holds uuid, name, backup_time, unlocked_tabs, a tab_names object keyed by tab index
     * as text, and an items array of {tab, slot, item}, the layout importPlayerWarehouse reads.
     * getUnlockedTabs may insert a default metadata row as a side effect. Any exception, including
     * one from writing the file, returns false.
     */
    public static boolean backupPlayerWarehouse(UUID playerUuid, String playerName, String serverTime) {
        try {
            File backupFolder = new File("Player Warehouse Backups");
            if (!backupFolder.exists()) {
                backupFolder.mkdirs();
            }
            File backupFile = new File(backupFolder, playerName + "-" + playerUuid.toString() + "-Player-WH-Backup-" + serverTime + ".json");

            JsonObject backupJson = new JsonObject();
            backupJson.addProperty("uuid", playerUuid.toString());
            backupJson.addProperty("name", playerName);
            backupJson.addProperty("backup_time", serverTime);

            // Gather metadata
            int unlockedTabs = getUnlockedTabs(playerUuid);
            backupJson.addProperty("unlocked_tabs", unlockedTabs);

            // Gather tab names
            JsonObject namesJson = new JsonObject();
            // Only tabs 0 to maxTabs-1 from the current config are checked; names stored at higher
            // indexes are not written.
            for (int t = 0; t < ModConfig.get().maxTabs; t++) {
                String name = getTabName(playerUuid, t);
                if (name != null) {
                    namesJson.addProperty(String.valueOf(t), name);
                }
            }
            backupJson.add("tab_names", namesJson);

            // Gather items
            JsonArray itemsArray = new JsonArray();
            // Items come straight from the table, not from itemsCache, so the backup holds only
            // committed rows, one per non-empty slot.
            String query = "SELECT tab_index, slot_index, item_snbt FROM warehouse_items WHERE player_uuid = ?";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        JsonObject itemObj = new JsonObject();
                        itemObj.addProperty("tab", rs.getInt("tab_index"));
                        itemObj.addProperty("slot", rs.getInt("slot_index"));
                        itemObj.addProperty("item", rs.getString("item_snbt"));
                        itemsArray.add(itemObj);
                    }
                }
            }
            backupJson.add("items", itemsArray);

            // Write to file
            try (FileWriter writer = new FileWriter(backupFile)) {
                com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
                builder.setPrettyPrinting();
                builder.create().toJson(backupJson, writer);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns "SUCCESS", "UUID_MISMATCH" when force is false and the file's uuid differs, or a
     * message text. With force true, the file's data is written under expectedUuid whatever uuid
     * the file names.
     */
    public static String importPlayerWarehouse(UUID expectedUuid, File backupFile, boolean force) {
        if (!backupFile.exists()) {
            return "File does not exist.";
        }
        try {
            // The bytes are decoded with the platform default charset.
            String content = new String(Files.readAllBytes(backupFile.toPath()));
            Gson gson = new Gson();
            JsonObject obj = gson.fromJson(content, JsonObject.class);
            if (obj == null || !obj.has("uuid")) {
                return "Invalid backup JSON structure.";
            }

            // A malformed uuid throws IllegalArgumentException, which the outer catch turns into
            // an error message before any table is touched.
            UUID fileUuid = UUID.fromString(obj.get("uuid").getAsString());
            if (!force && !fileUuid.equals(expectedUuid)) {
                return "UUID_MISMATCH";
            }

            // Auto-commit is switched off on the one shared connection, so the setUnlockedTabs and
            // setTabName calls below join this transaction and are rolled back with it on any
            // failure; the values they cache are dropped then too.
            connection.setAutoCommit(false);
            try {
                // 1. Restore unlocked tabs
                int unlocked = obj.has("unlocked_tabs") ? obj.get("unlocked_tabs").getAsInt() : 1;
                setUnlockedTabs(expectedUuid, unlocked);

                // 2. Restore tab names
                // Clear existing names for this player
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM tab_names WHERE player_uuid = ?")) {
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }

                if (obj.has("tab_names")) {
                    JsonObject names = obj.getAsJsonObject("tab_names");
                    for (String key : names.keySet()) {
                        // A non-numeric key throws NumberFormatException, which rolls back
                        // everything done so far in this import.
                        int t = Integer.parseInt(key);
                        String name = names.get(key).getAsString();
                        setTabName(expectedUuid, t, name);
                    }
                }

                // 3. Restore items
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM warehouse_items WHERE player_uuid = ?")) {
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }

                if (obj.has("items")) {
                    JsonArray items = obj.getAsJsonArray("items");
                    String insert = "INSERT INTO warehouse_items (player_uuid, tab_index, slot_index, item_snbt) VALUES (?, ?, ?, ?)";
                    try (PreparedStatement ps = connection.prepareStatement(insert)) {
                        for (int i = 0; i < items.size(); i++) {
                            JsonObject itemObj = items.get(i).getAsJsonObject();
                            ps.setString(1, expectedUuid.toString());
                            ps.setInt(2, itemObj.get("tab").getAsInt());
                            ps.setInt(3, itemObj.get("slot").getAsInt());
                            // Item text is inserted without being parsed. A bad value surfaces
                            // only on a later read, where snbtToItem logs it and yields
                            // field_8037.
                            ps.setString(4, itemObj.get("item").getAsString());
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }
                connection.commit();
            } catch (Exception e) {
                // Clearing the cache here drops values that setUnlockedTabs and setTabName cached
                // before the rollback; the exception is then rethrown to the outer catch for the
                // error message.
                connection.rollback();
                clearCache(expectedUuid);
                throw e;
            } finally {
                // Restores auto-commit after both commit and rollback, so later single-statement
                // writes commit again.
                connection.setAutoCommit(true);
            }

            // Clear caches
            clearCache(expectedUuid);
            return "SUCCESS";
        } catch (Exception e) {
            e.printStackTrace();
            return "Error reading/applying backup: " + e.getMessage();
        }
    }

    // ==== Serialization Utilities ====

    public static String itemToSnbt(class_1799 stack) {
        // A stack where method_7960 is true gives empty text, which snbtToItem maps back to
        // field_8037. Any other stack is encoded into a new class_2487 by method_7953, and the
        // tag's toString is what item_snbt stores.
        if (stack.method_7960()) {
            return "";
        }
        class_2487 tag = new class_2487();
        stack.method_7953(tag); // Encode to tag
        return tag.toString();
    }

    /**
     * Parses with class_2522.method_10718 and rebuilds with class_1799.method_7915. Any exception
     * is logged and gives field_8037, so an unreadable row reads as an empty slot instead of
     * failing the whole tab load.
     */
    public static class_1799 snbtToItem(String snbt) {
        if (snbt == null || snbt.isEmpty()) {
            return class_1799.field_8037;
        }
        try {
            class_2487 tag = net.minecraft.class_2522.method_10718(snbt);
            return class_1799.method_7915(tag);
        } catch (Exception e) {
            System.err.println("[RPG Warehouse Storage] Failed to parse item SNBT: " + e.getMessage());
            return class_1799.field_8037;
        }
    }
}
