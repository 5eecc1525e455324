/*
 * Tests the warehouse mod against a running host from HostTest: start and stop, config loading,
 * the per-player cache over the SQLite file, and the API's deposit, slot, lock and currency calls.
 * Each test sets up state through the api field, DatabaseManager's static methods or strings
 * passed to run, then checks it by reading slots and totals back. Several tests first fill all 54
 * slots of tab 0 with saveItems so that only chosen slots are free. The currency asserts rely on
 * group c, whose values, as the totals show, are 1 for an emerald, 10 for iron, 50 for gold, 100
 * for a diamond and 800 for netherite.
 */
package com.galreria.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galreria.storage.api.IWarehouseAPI;
import com.galreria.storage.api.IWarehouseAPI.ConversionDirection;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

/** Start, config, database and the API's item, lock and currency jobs. */
class StorageJobsTest extends HostTest {
    final IWarehouseAPI api = GalreRiaMod.getAPI();

    @Test
    void startRegistersTheModAndOpensTheDatabaseInTheWorld() {
        // Expects the started host to have written the config, to return a class_1747 for
        // galreria:warehouse_chest, and to have opened the database file under the world folder;
        // stopping the host must close it again.
        assertTrue(Files.exists(CONFIG));
        assertTrue(class_7923.field_41178.method_10223(new class_2960("galreria", "warehouse_chest")) instanceof class_1747);
        assertTrue(Files.exists(world.resolve("rpg_warehouse/warehouse_db.db")));
        assertTrue(DatabaseManager.isReady());
        host.stop();
        assertFalse(DatabaseManager.isReady());
    }

    @Test
    void brokenConfigIsLeftAloneAndOutOfRangeValuesAreReset() throws Exception {
        // Truncated JSON must leave the file unchanged byte for byte while the loaded config falls
        // back to defaults, here 9 columns.
        Files.writeString(CONFIG, "{\"columns\": ");
        ModConfig.load();
        assertEquals("{\"columns\": ", Files.readString(CONFIG));
        assertEquals(9, ModConfig.get().columns);

        // Every field here is out of range or invalid, and each one falls back: columns 16 becomes
        // 9, rows 0 becomes 6, maxTabs 65 becomes 10, stack size 100 becomes 64, bid increment 0
        // becomes 1, listings 65 becomes 64, lock method KEY becomes COMMAND.
        Files.writeString(CONFIG, "{\"columns\": 16, \"rows\": 0, \"maxTabs\": 65, \"lockMethod\": \"KEY\", \"maxSlotStackSize\": 100,"
                + " \"minBidIncrement\": 0, \"maxMarketplaceListingsPerShop\": 65, \"currencyGroups\": null}");
        ModConfig.load();
        ModConfig config = ModConfig.get();
        assertEquals(List.of(9, 6, 10, 64, 1, 64), List.of(config.columns, config.rows, config.maxTabs,
                config.maxSlotStackSize, config.minBidIncrement, config.maxMarketplaceListingsPerShop));
        assertEquals("COMMAND", config.lockMethod);
        // A null currencyGroups is replaced by default groups, in which denomination 6 of group c
        // is worth 800.
        assertEquals(800, config.currencyGroups.get("c").denominations.get(6).value);
    }

    @Test
    void quitDropsThePlayersCachedData() throws Exception {
        assertEquals(1, DatabaseManager.getUnlockedTabs(uuid()));
        // The first read has cached 1 tab, so the row changed through a second connection stays
        // unseen until quit drops the cache and the next read returns 4.
        try (Connection other = DatabaseManager.getSQLiteConnection("jdbc:sqlite:" + world.resolve("rpg_warehouse/warehouse_db.db"))) {
            other.createStatement().executeUpdate("UPDATE player_metadata SET unlocked_tabs = 4");
        }
        assertEquals(1, DatabaseManager.getUnlockedTabs(uuid()));
        run("quit");
        assertEquals(4, DatabaseManager.getUnlockedTabs(uuid()));
    }

    @Test
    void aFailedReadIsNeitherCachedNorWrittenOverTheStoredRows() throws Throwable {
        DatabaseManager.setUnlockedTabs(uuid(), 3);
        api.setItemInSlot(uuid(), 0, 0, stack("minecraft:diamond", 2));
        DatabaseManager.clearCache(uuid());
        // Swaps DatabaseManager's private static connection for a proxy that fails every
        // prepareStatement whose SQL starts with SELECT and forwards all other calls, so writes
        // still reach the real database.
        Field field = DatabaseManager.class.getDeclaredField("connection");
        field.setAccessible(true);
        Connection real = (Connection) field.get(null);
        field.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            if (method.getName().equals("prepareStatement") && ((String) args[0]).startsWith("SELECT")) {
                throw new SQLException("read failed");
            }
            try {
                return method.invoke(real, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
        try {
            // While reads fail, the defaults come back: 1 tab and an empty slot.
            assertEquals(1, DatabaseManager.getUnlockedTabs(uuid()));
            assertEquals("empty", id(DatabaseManager.getItems(uuid(), 0, 54).get(0)));
        } finally {
            field.set(null, real);
        }
        // After the swap back, the stored 3 tabs and 2 diamonds are still there, so the failed
        // read neither filled the cache nor overwrote the rows.
        assertEquals(List.of("[Steve] Steve has 3 tab(s)."), run("/rpg_warehouse admin tab-count Steve"));
        assertEquals("2 minecraft:diamond", id(api.getItemInSlot(uuid(), 0, 0)));
    }

    @Test
    void itemsAreDepositedAndSetBySlot() {
        // 40 and then 20 emeralds fill slot 0 to 60; of the next 10, 4 top it up to 64 and 6 go to
        // slot 1. The expected returns match the index of the last slot used, and -1 when a
        // deposit is refused.
        assertEquals(0, api.depositItemToWarehouse(steve, stack("minecraft:emerald", 40)));
        assertEquals(0, api.depositItemToWarehouse(steve, stack("minecraft:emerald", 20)));
        class_1799 rest = stack("minecraft:emerald", 10);
        assertEquals(1, api.depositItemToWarehouse(steve, rest));
        assertTrue(rest.method_7960());
        assertEquals("64 minecraft:emerald", id(api.getItemInSlot(uuid(), 0, 0)));
        assertEquals("6 minecraft:emerald", id(api.getItemInSlot(uuid(), 0, 1)));

        // Overwriting slot 1 replaces the 6 emeralds; a second sword does not join it, and the
        // deposit lands in slot 2.
        api.setItemInSlot(uuid(), 0, 1, stack("minecraft:diamond_sword", 1));
        assertEquals(2, api.depositItemToWarehouse(steve, stack("minecraft:diamond_sword", 1)));
        assertEquals("1 minecraft:diamond_sword", id(api.getItemInSlot(uuid(), 0, 1)));
        assertEquals(-1, api.depositItemToWarehouse(steve, class_1799.field_8037));
    }

    @Test
    void aPartialDepositIsNotUndoneByAnOpenMenu() throws Exception {
        // Every slot holds 64 stone except slot 0, which holds 60 emeralds, so only 4 more
        // emeralds fit anywhere.
        List<class_1799> full = new ArrayList<>(Collections.nCopies(54, stack("minecraft:stone", 64)));
        full.set(0, stack("minecraft:emerald", 60));
        DatabaseManager.saveItems(uuid(), 0, full);
        run("/rpg_warehouse open");
        class_1799 emeralds = stack("minecraft:emerald", 10);
        // Of the 10 emeralds 4 fit, so the call reports -1 and 6 stay in the caller's stack; after
        // the menu closes, slot 0 must still hold 64.
        assertEquals(-1, api.depositItemToWarehouse(steve, emeralds));
        run("close");
        assertEquals("64 minecraft:emerald", id(api.getItemInSlot(uuid(), 0, 0)));
        assertEquals(6, emeralds.method_7947());
    }

    @Test
    void depositIsRefusedWhenEveryUnlockedSlotIsTaken() {
        // Each of the 54 slots of the single unlocked tab holds one sword, leaving no empty slot
        // and no matching stack for the stone.
        List<class_1799> full = new ArrayList<>(Collections.nCopies(54, stack("minecraft:diamond_sword", 1)));
        DatabaseManager.saveItems(uuid(), 0, full);
        assertEquals(-1, api.depositItemToWarehouse(steve, stack("minecraft:stone", 1)));
    }

    @Test
    void itemsSurviveTheDatabaseAsSnbt() {
        class_1799 emeralds = stack("minecraft:emerald", 32);
        assertEquals("32 minecraft:emerald", id(DatabaseManager.snbtToItem(DatabaseManager.itemToSnbt(emeralds))));
        assertEquals("", DatabaseManager.itemToSnbt(class_1799.field_8037));
        List<class_1799> tab = new ArrayList<>(Collections.nCopies(54, class_1799.field_8037));
        tab.set(3, emeralds);
        // Saving tab 2 and then clearing the cache makes the next reads come from the stored SNBT
        // rows, not from memory.
        DatabaseManager.saveItems(uuid(), 2, tab);
        DatabaseManager.clearCache(uuid());
        assertEquals("32 minecraft:emerald", id(DatabaseManager.getItems(uuid(), 2, 54).get(3)));
        assertEquals("empty", id(DatabaseManager.getItems(uuid(), 2, 54).get(0)));
        assertTrue(DatabaseManager.snbtToItem("{id:").method_7960());
    }

    @Test
    void lockedSlotsAreReportedAndSkippedByDepositAndCurrency() {
        // Locking slot 0 of tab 0 makes the following deposit skip it, so the stone goes to slot
        // 1.
        api.lockSlot(uuid(), 0, 0, "Listed");
        assertTrue(api.isSlotLocked(uuid(), 0, 0));
        assertEquals(Map.of("0:0", "Listed"), api.getLockedSlots(uuid()));
        assertEquals(1, api.depositItemToWarehouse(steve, stack("minecraft:stone", 1)));

        // The two diamonds, worth 200, sit in the locked slot and count for nothing until it is
        // unlocked.
        api.setItemInSlot(uuid(), 0, 0, stack("minecraft:diamond", 2));
        assertEquals(0, api.countCurrency(uuid(), "c"));
        assertFalse(api.spendCurrency(uuid(), "c", 100));
        api.unlockSlot(uuid(), 0, 0);
        assertFalse(api.isSlotLocked(uuid(), 0, 0));
        assertEquals(200, api.countCurrency(uuid(), "c"));
    }

    @Test
    void currencyIsGivenCountedAndSpentWithChange() {
        // Slot 0 gets one netherite ingot worth 800 toward the 1234.
        api.giveCurrency(uuid(), "c", 1234);
        assertEquals(1234, api.countCurrency(uuid(), "c"));
        assertEquals("1 minecraft:netherite_ingot", id(api.getItemInSlot(uuid(), 0, 0)));
        // The total drops by exactly 5; 5000 is more than the 1229 held, so nothing changes.
        assertTrue(api.spendCurrency(uuid(), "c", 5));
        assertEquals(1229, api.countCurrency(uuid(), "c"));
        assertFalse(api.spendCurrency(uuid(), "c", 5000));
        assertEquals(1229, api.countCurrency(uuid(), "c"));
        assertEquals(0, api.countCurrency(uuid(), "nothing"));
    }

    @Test
    void spendIsRefusedWhenTheChangeCannotBePlaced() {
        // Paying 30 from two diamonds breaks one worth 100 and needs 70 in change, one gold (50)
        // and two iron (20), but every slot is taken, so the spend is refused and 200 remains.
        List<class_1799> tab = new ArrayList<>(Collections.nCopies(54, stack("minecraft:diamond_sword", 1)));
        tab.set(0, stack("minecraft:diamond", 2));
        DatabaseManager.saveItems(uuid(), 0, tab);
        assertFalse(api.spendCurrency(uuid(), "c", 30));
        assertEquals(200, api.countCurrency(uuid(), "c"));

        // Freeing slots 1 and 2 gives the change room: 1 gold in slot 1, 2 iron in slot 2, leaving
        // 100 + 50 + 20 = 170.
        tab.set(1, class_1799.field_8037);
        tab.set(2, class_1799.field_8037);
        DatabaseManager.saveItems(uuid(), 0, tab);
        assertTrue(api.spendCurrency(uuid(), "c", 30));
        assertEquals("1 minecraft:gold_ingot", id(api.getItemInSlot(uuid(), 0, 1)));
        assertEquals("2 minecraft:iron_ingot", id(api.getItemInSlot(uuid(), 0, 2)));
        assertEquals(170, api.countCurrency(uuid(), "c"));
    }

    @Test
    void currencyIsCompactedAndDecompacted() {
        // 130 emeralds compact to 1 diamond (100) and 3 iron (30), packed from slot 0 on, which
        // leaves slot 2 empty.
        api.setItemInSlot(uuid(), 0, 0, stack("minecraft:emerald", 64));
        api.setItemInSlot(uuid(), 0, 1, stack("minecraft:emerald", 64));
        api.setItemInSlot(uuid(), 0, 2, stack("minecraft:emerald", 2));
        api.convertCurrency(uuid(), "c", ConversionDirection.COMPACT);
        assertEquals("1 minecraft:diamond", id(api.getItemInSlot(uuid(), 0, 0)));
        assertEquals("3 minecraft:iron_ingot", id(api.getItemInSlot(uuid(), 0, 1)));
        assertEquals("empty", id(api.getItemInSlot(uuid(), 0, 2)));

        // Decompacting splits the diamond one tier down into 2 gold, leaves the iron alone and
        // keeps the total at 130.
        api.convertCurrency(uuid(), "c", ConversionDirection.DECOMPACT);
        assertEquals("2 minecraft:gold_ingot", id(api.getItemInSlot(uuid(), 0, 0)));
        assertEquals("3 minecraft:iron_ingot", id(api.getItemInSlot(uuid(), 0, 1)));
        assertEquals(130, api.countCurrency(uuid(), "c"));
    }

    @Test
    void decompactingKeepsTheValueAndSplitsIntoALowerTier() {
        api.setItemInSlot(uuid(), 0, 0, stack("minecraft:netherite_ingot", 1));
        api.convertCurrency(uuid(), "c", ConversionDirection.DECOMPACT);
        assertEquals(800, api.countCurrency(uuid(), "c"));

        // Slots 0 and 1 are overwritten, so only 3 emeralds and 2 iron count, 23 in all; one iron
        // becomes 10 emeralds that join slot 0, giving 13 emeralds and 1 iron, still 23.
        api.setItemInSlot(uuid(), 0, 0, stack("minecraft:emerald", 3));
        api.setItemInSlot(uuid(), 0, 1, class_1799.field_8037);
        api.setItemInSlot(uuid(), 0, 5, stack("minecraft:iron_ingot", 2));
        api.convertCurrency(uuid(), "c", ConversionDirection.DECOMPACT);
        assertEquals("13 minecraft:emerald", id(api.getItemInSlot(uuid(), 0, 0)));
        assertEquals("1 minecraft:iron_ingot", id(api.getItemInSlot(uuid(), 0, 5)));
        assertEquals(23, api.countCurrency(uuid(), "c"));
    }
}
