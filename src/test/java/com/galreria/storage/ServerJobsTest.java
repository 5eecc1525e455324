/*
 * Checks the mod's server side through the example host: commands, block placement and use, menu
 * slot clicks, the packets the screen sends, admin commands, backups, currency settings and API
 * updates. Packets are sent through ModPackets from the test thread. Results are read from the
 * server menu, the client's copy of the menu, the database and the world.
 */
package com.galreria.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galreria.storage.block.WarehouseChestBlock;
import com.galreria.storage.block.entity.WarehouseChestBlockEntity;
import com.galreria.storage.client.ClientCurrencyCache;
import com.galreria.storage.client.WarehouseScreen;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.inventory.WarehouseMenu;
import com.galreria.storage.inventory.WarehouseMenu.SortMode;
import com.galreria.storage.network.ModPackets;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** The server-side jobs, run as the example host's lines and the screen's packets. */
class ServerJobsTest extends HostTest {

    @Test
    void openCommandOpensTheMenuAndSendsItsState() throws Exception {
        // Ten emeralds go to inventory slot 0 and a diamond to tab 0 slot 0.
        run("give minecraft:emerald 10", "api set 0 0 minecraft:diamond 1", "/rpg_warehouse open");
        assertEquals(uuid(), menu().targetUuid);
        WarehouseMenu clientMenu = (WarehouseMenu) host.client.field_1724.field_7512;
        assertInstanceOf(WarehouseScreen.class, host.client.currentScreen);
        assertEquals("1 minecraft:diamond", id(clientMenu.method_7611(0).method_7677()));
        assertEquals("Tab 1", clientMenu.tabNames[0]);
        // The client cache holds the balances sent with the menu: 100 in the warehouse and 10 in
        // the inventory.
        assertEquals(100, ClientCurrencyCache.getBalance("c").warehouse);
        assertEquals(10, ClientCurrencyCache.getBalance("c").inventory);

        // The console has no player, so open is refused.
        assertEquals(List.of("[console] error: Only players can use this command."), run("console rpg_warehouse open"));
        // With the database closed, open reports that it is not ready.
        DatabaseManager.close();
        assertEquals(List.of("[Steve] error: The warehouse database is not ready yet. Please try again."), run("/rpg_warehouse open"));
    }

    @Test
    void warehouseChestFacesThePlacerCarriesItsLabelAndOpens() throws Exception {
        // Standing at 0 64 0 facing north, the player places the chest two blocks ahead, at 0 64
        // -2.
        run("give galreria:warehouse_chest 1", "tp 0 64 0 north", "place 0 64 -2");
        class_2338 pos = new class_2338(0, 64, -2);
        // The chest faces back toward the placer.
        assertEquals(class_2350.field_11035, host.server.getOverworld().getBlockState(pos).get(WarehouseChestBlock.FACING));
        // Placing also spawns one label entity, and the block entity saves its UUID as
        // HologramUUID.
        class_1297 label = host.server.getOverworld().getEntities().iterator().next();
        assertInstanceOf(class_1531.class, label);
        WarehouseChestBlockEntity chest = (WarehouseChestBlockEntity) host.server.getOverworld().method_8321(pos);
        assertEquals(label.method_5667(), chest.createNbt().method_25926("HologramUUID"));

        run("use 0 64 -2");
        assertEquals(uuid(), menu().targetUuid);
        // Breaking the chest removes the label too.
        run("close", "break 0 64 -2");
        assertTrue(host.server.getOverworld().getEntities().isEmpty());
    }

    @Test
    void menuMovesStacksIgnoresLockedSlotsTrashesAndCrafts() throws Exception {
        // Menu slot 81 holds inventory slot 0, so a quick move sends the emeralds to warehouse
        // slot 0.
        run("give minecraft:emerald 10", "give minecraft:oak_log 2", "/rpg_warehouse open", "slot 81 0 quick");
        assertEquals("10 minecraft:emerald", id(menu().method_7611(0).method_7677()));
        // Quick-moving them back lands them in inventory slot 8.
        run("slot 0 0 quick");
        assertEquals("10 minecraft:emerald", id(steve.method_31548().method_5438(8)));

        // Slot 1 is locked. Slot 89, inventory slot 8, picks the emeralds up, and a click on slot
        // 1 leaves them on the cursor.
        run("api lock 0 1", "slot 89", "slot 1");
        assertEquals("10 minecraft:emerald", id(menu().cursorStack));
        // The unlocked slot 2 takes them.
        run("slot 2");
        assertEquals("10 minecraft:emerald", id(menu().method_7611(2).method_7677()));

        // Slot 82 picks up both logs, and a right-click on 91 leaves one in the grid, so result
        // slot 90 shows 4 planks.
        run("slot 82", "slot 91 1");
        assertEquals("4 minecraft:oak_planks", id(menu().method_7611(90).method_7677()));
        // Quick-moving the result crafts into inventory slot 8 and uses up the grid log; a click
        // on 100 with the other log on the cursor clears the cursor.
        run("slot 90 0 quick", "slot 100");
        assertEquals("4 minecraft:oak_planks", id(steve.method_31548().method_5438(8)));
        assertEquals("empty", id(menu().method_7611(91).method_7677()));
        assertEquals("empty", id(menu().cursorStack));

        // A right-click takes half of the 4 planks, and those 2 go into grid slot 92. Closing
        // drops them as an item entity and keeps the emeralds in tab 0 slot 2.
        run("slot 89 1", "slot 92", "close");
        assertEquals("10 minecraft:emerald", id(GalreRiaMod.getAPI().getItemInSlot(uuid(), 0, 2)));
        class_1542 dropped = (class_1542) host.server.getOverworld().getEntities().iterator().next();
        assertEquals("2 minecraft:oak_planks", id(dropped.getStack()));
    }

    @Test
    void shiftClickIntoTheWarehouseSkipsALockedSlot() throws Exception {
        // The quick move does not merge into the locked 32 emeralds in slot 0, so it uses slot 1.
        run("api set 0 0 minecraft:emerald 32", "api lock 0 0 Listed", "give minecraft:emerald 10", "/rpg_warehouse open", "slot 81 0 quick");
        assertEquals(List.of("32 minecraft:emerald", "10 minecraft:emerald"), firstSlots(2));
    }

    @Test
    void tabsSwitchAndRename() throws Exception {
        run("/rpg_warehouse admin add-tab Steve", "give minecraft:stone 5", "/rpg_warehouse open", "slot 81 0 quick");
        // Switching to tab 1 stores the stone from the shown tab 0 and shows the empty tab 1 in
        // both menus.
        ModPackets.sendChangeTab(1);
        assertEquals(1, menu().activeTab);
        assertEquals(1, ((WarehouseMenu) host.client.field_1724.field_7512).activeTab);
        assertEquals("5 minecraft:stone", id(GalreRiaMod.getAPI().getItemInSlot(uuid(), 0, 0)));
        assertEquals("empty", id(menu().method_7611(0).method_7677()));
        // Only tabs 0 and 1 exist, so tab 2 is ignored.
        ModPackets.sendChangeTab(2);
        assertEquals(1, menu().activeTab);

        ModPackets.sendRenameTab(0, "Ores");
        // A blank name is ignored.
        ModPackets.sendRenameTab(0, "   ");
        assertEquals("Ores", DatabaseManager.getTabName(uuid(), 0));
        assertEquals("Ores", ((WarehouseMenu) host.client.field_1724.field_7512).tabNames[0]);
        // A 40-character name is cut to 32.
        menu().renameTabOnServer(1, "x".repeat(40));
        assertEquals(32, DatabaseManager.getTabName(uuid(), 1).length());
    }

    @Test
    void sortingKeepsLockedSlotsInPlace() throws Exception {
        // The log in slot 1 is locked, and the two 40-diamond stacks make 80.
        run("api set 0 0 minecraft:emerald_block 1", "api set 0 1 minecraft:oak_log 1", "api set 0 2 minecraft:diamond 40",
                "api set 0 3 minecraft:diamond 40", "api lock 0 1", "/rpg_warehouse open");
        // Alphabetical order puts the emerald block before the diamonds, the diamonds merge into
        // 64 and 16, and the locked log stays in slot 1.
        ModPackets.sendSortTab(SortMode.ALPHABETICAL);
        assertEquals(List.of("1 minecraft:emerald_block", "1 minecraft:oak_log", "64 minecraft:diamond", "16 minecraft:diamond"), firstSlots(4));
        // Reverse order fills the free slots 0, 2 and 3 around the locked slot.
        ModPackets.sendSortTab(SortMode.REVERSE_ALPHABETICAL);
        assertEquals(List.of("64 minecraft:diamond", "1 minecraft:oak_log", "16 minecraft:diamond", "1 minecraft:emerald_block"), firstSlots(4));
        // Material order gives the same layout for these items.
        ModPackets.sendSortTab(SortMode.MATERIAL);
        assertEquals(List.of("64 minecraft:diamond", "1 minecraft:oak_log", "16 minecraft:diamond", "1 minecraft:emerald_block"), firstSlots(4));

        run("api unlock 0 1");
        // Turning auto-sort on sorts at once; with slot 1 now free, the log moves to the end.
        ModPackets.sendToggleAutoSort(true);
        assertTrue(DatabaseManager.getAutoSort(uuid()));
        assertEquals(List.of("1 minecraft:emerald_block", "64 minecraft:diamond", "16 minecraft:diamond", "1 minecraft:oak_log"), firstSlots(4));
    }

    private List<String> firstSlots(int count) {
        return IntStream.range(0, count).mapToObj(i -> id(menu().method_7611(i).method_7677())).toList();
    }

    @Test
    void quickDepositStoresKnownTypesAndRestockTopsUp() throws Exception {
        // Slot 0 holds 60 stone, and the player carries 10 stone and a sword.
        run("api set 0 0 minecraft:stone 60", "give minecraft:stone 10", "give minecraft:diamond_sword 1", "/rpg_warehouse open");
        ModPackets.sendQuickDeposit();
        // Deposit tops slot 0 up by 4 to 64 and puts the other 6 in slot 1; the sword, a type the
        // warehouse does not hold, stays carried.
        assertEquals(List.of("64 minecraft:stone", "6 minecraft:stone"), firstSlots(2));
        assertEquals("empty", id(steve.method_31548().method_5438(0)));
        assertEquals("1 minecraft:diamond_sword", id(steve.method_31548().method_5438(1)));

        run("give minecraft:stone 50");
        // Restock takes 14 to bring the carried 50 up to 64, which leaves 50 in slot 0.
        ModPackets.sendQuickRestock();
        assertEquals("64 minecraft:stone", id(steve.method_31548().method_5438(0)));
        assertEquals(List.of("50 minecraft:stone", "6 minecraft:stone"), firstSlots(2));
    }

    @Test
    void adminTabCommandsNeedLevelTwoAndKeepTheirBounds() throws Exception {
        // Alex joins without operator rights and becomes the acting player.
        run("join Alex", "as Alex");
        // For a non-operator the admin branch is absent, so the command is unknown.
        assertEquals(List.of("[Alex] error: Unknown or incomplete command: rpg_warehouse admin tab-count Steve"),
                run("/rpg_warehouse admin tab-count Steve"));
        run("as Steve");
        // A player cannot go below one tab.
        assertEquals(List.of("[Steve] error: Alex has only one tab left."), run("/rpg_warehouse admin remove-tab Alex"));
        // With maxTabs lowered to 2, add-tab stops after one addition.
        ModConfig.get().maxTabs = 2;
        assertEquals(List.of("[Steve] Added a tab for Alex (now 2).", "[Steve] error: Alex already has the maximum of 2 tabs."),
                run("/rpg_warehouse admin add-tab Alex", "/rpg_warehouse admin add-tab Alex"));
        assertEquals(List.of("[Steve] Removed a tab from Alex (now 1).", "[Steve] Alex has 1 tab(s)."),
                run("/rpg_warehouse admin remove-tab Alex", "/rpg_warehouse admin tab-count Alex"));

        run("/rpg_warehouse admin check-player Alex");
        assertEquals(host.player("Alex").method_5667(), menu().targetUuid);
        // Page 1 of the audit log, up to 10 entries, holds four entries at this point.
        assertEquals(4, DatabaseManager.getAuditLogs(1, 10).size());
    }

    @Test
    void adminCreatesAChestWhereItStandsFacingItsWay() throws Exception {
        // The chest is created at the admin's own position and faces the way the admin faces; its
        // label is the only entity.
        run("tp 5 64 5 east", "/rpg_warehouse admin create-warehouse-chest");
        assertEquals(class_2350.field_11034, host.server.getOverworld().getBlockState(new class_2338(5, 64, 5)).get(WarehouseChestBlock.FACING));
        assertEquals(1, host.server.getOverworld().getEntities().size());
    }

    @Test
    void auditLogPagesTenANewestFirst() throws Exception {
        run("/rpg_warehouse admin add-tab Steve");
        // Waits over a second so the add-tab entry is older than the ten queries that follow.
        Thread.sleep(1100);
        for (int i = 0; i < 10; i++) {
            run("/rpg_warehouse admin tab-count Steve");
        }
        List<String> page1 = run("/rpg_warehouse admin audit-log");
        assertEquals("[Steve] Audit log, page 1:", page1.get(0));
        // A header plus the ten newest entries, all tab-count queries.
        assertEquals(11, page1.size());
        assertTrue(page1.stream().skip(1).allMatch(line -> line.contains("Queried tab count (Total: 2)")));
        List<String> page2 = run("/rpg_warehouse admin audit-log 2");
        // The eleventh entry, the add-tab, starts page 2.
        assertTrue(page2.get(1).endsWith("Admin Steve -> Player Steve: Added 1 tab (New total: 2)"));
        assertEquals(List.of("[Steve] No audit log entries on page 3."), run("/rpg_warehouse admin audit-log 3"));
    }

    @Test
    void backupsAreWrittenAndImportedWithAUuidCheck() throws Exception {
        // Alex joins, and Steve's tab 0 slot 7 gets 3 diamonds before the full backup and Steve's
        // own backup.
        run("join Alex", "api set 0 7 minecraft:diamond 3", "/rpg_warehouse admin backup-complete-warehouse",
                "/rpg_warehouse admin backup-player Steve");
        // Backups go to Player Warehouse Backups under the working directory; the newest file of
        // each kind is picked, since earlier runs may have left others.
        File[] backups = new File("Player Warehouse Backups").listFiles();
        assertTrue(Arrays.stream(backups).anyMatch(f -> f.getName().startsWith("Player-WH-Backup-complete-")));
        File playerBackup = Arrays.stream(backups).filter(f -> f.getName().startsWith("Steve-" + uuid()))
                .max(Comparator.comparingLong(File::lastModified)).orElseThrow();
        File complete = Arrays.stream(backups).filter(f -> f.getName().startsWith("Player-WH-Backup-complete-"))
                .max(Comparator.comparingLong(File::lastModified)).orElseThrow();
        // The complete backup is an SQLite file with a warehouse_items table.
        try (Connection copy = DatabaseManager.getSQLiteConnection("jdbc:sqlite:" + complete)) {
            assertTrue(copy.createStatement().executeQuery("SELECT * FROM warehouse_items WHERE slot_index = 7").next());
        }

        // A player backup names its owner's UUID, so importing it into Alex is refused and changes
        // nothing.
        assertEquals(List.of("[Steve] error: The backup belongs to another player; use force-import-player to apply it anyway."),
                run("/rpg_warehouse admin import-player Alex " + playerBackup.getName()));
        UUID alex = host.player("Alex").method_5667();
        assertEquals("empty", id(GalreRiaMod.getAPI().getItemInSlot(alex, 0, 7)));
        // force-import-player skips the UUID check.
        run("/rpg_warehouse admin force-import-player Alex " + playerBackup.getName());
        assertEquals("3 minecraft:diamond", id(GalreRiaMod.getAPI().getItemInSlot(alex, 0, 7)));
        assertEquals(List.of("[Steve] Imported the warehouse of Steve."), run("/rpg_warehouse admin import-player Steve " + playerBackup.getName()));
    }

    @Test
    void aFailedImportLeavesTheTabCountAsItWas() throws Exception {
        Files.createDirectories(Path.of("Player Warehouse Backups"));
        // The tab_names map has a non-numeric key x, and unlocked_tabs asks for 5.
        Files.writeString(Path.of("Player Warehouse Backups", "bad.json"), "{\"uuid\": \"" + uuid()
                + "\", \"unlocked_tabs\": 5, \"tab_names\": {\"1\": \"Loot\", \"x\": \"bad\"}, \"items\": []}");
        run("/rpg_warehouse admin import-player Steve \"bad.json\"");
        // The failed import leaves Steve at 1 tab, not 5.
        assertEquals(List.of("[Steve] Steve has 1 tab(s)."), run("/rpg_warehouse admin tab-count Steve"));
    }

    @Test
    void currencyAdminChangesTheConfigAndSyncsIt() throws Exception {
        // Three ender pearls are carried, in the selected slot, while the menu is open.
        run("give minecraft:ender_pearl 3", "/rpg_warehouse open");
        // The held pearl becomes currency pearls at value 7, so the client sees 3 x 7 = 21 in the
        // inventory and the config file is saved.
        assertEquals(List.of("[Steve] Added Ender Pearl to currency pearls with value 7."), run("/rpg_warehouse admin currency add pearls 7"));
        assertEquals(21, ClientCurrencyCache.getBalance("pearls").inventory);
        assertTrue(Files.readString(HostTest.CONFIG).contains("minecraft:ender_pearl"));
        // remove without arguments takes the held item, so a second remove fails.
        run("/rpg_warehouse admin currency remove");
        assertNull(ModConfig.get().currencyGroups.get("pearls"));
        assertEquals(List.of("[Steve] error: That item is not a currency."), run("/rpg_warehouse admin currency remove"));

        // Clears every currency group and turns the default currencies off.
        run("/rpg_warehouse admin remove-default-currency");
        assertTrue(ModConfig.get().currencyGroups.isEmpty());
        assertFalse(ModConfig.get().useDefaultCurrencies);
        // The config file is replaced with only rows 3 and then reloaded.
        Files.writeString(HostTest.CONFIG, "{\"rows\": 3}");
        run("/rpg_warehouse admin reload-config");
        assertEquals(3, ModConfig.get().rows);
        // The client still has an entry for currency c after the reload.
        assertTrue(ClientCurrencyCache.getBalance("c") != null);
    }

    @Test
    void apiChangesRefreshOpenMenusAndQuitSavesTheTab() throws Exception {
        // Steve views Alex's warehouse, then an API call puts stone in Steve's own tab 0 slot 0.
        run("join Alex", "/rpg_warehouse admin check-player Alex", "api set 0 0 minecraft:stone 1");
        class_3222 alex = host.player("Alex");
        // Alex opens his own warehouse and sets slot 4; Steve's view of it, the client's copy and
        // Alex's menu all show the change.
        run("as Alex", "/rpg_warehouse open", "api set 0 4 minecraft:diamond 2");
        assertEquals("2 minecraft:diamond", id(steve.field_7512.method_7611(4).method_7677()));
        assertEquals("2 minecraft:diamond", id(host.client.field_1724.field_7512.method_7611(4).method_7677()));
        assertEquals("2 minecraft:diamond", id(alex.field_7512.method_7611(4).method_7677()));

        // A stack put straight into Alex's menu slot 5 is saved when Alex quits and the menu
        // closes.
        alex.field_7512.method_7611(5).method_7673(stack("minecraft:stone", 9));
        run("quit");
        assertNull(alex.field_7512);
        assertEquals("9 minecraft:stone", id(GalreRiaMod.getAPI().getItemInSlot(alex.method_5667(), 0, 5)));
    }
}
