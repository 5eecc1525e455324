/*
 * Drives the warehouse screen the way the client does: host lines open the menu and deliver
 * clicks, keys and typed text at GUI coordinates, and Recorder captures what each frame draws.
 * Assertions compare the recorded texts, fill colours and tooltips with the server-side menu, the
 * database and the active theme. The last test checks search query rules directly against item
 * stacks.
 */
package com.galreria.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galreria.storage.client.WarehouseScreen;
import com.galreria.storage.client.WarehouseTheme;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.inventory.WarehouseMenu;
import com.galreria.storage.utils.SearchUtils;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

/** The warehouse screen, driven by clicks, keys and typing as the client delivers them. */
class ClientScreenTest extends HostTest {
    // A 9 x 6 warehouse with the crafting grid is 294 x 242, centred in the 480 x 300 GUI.
    static final int X = 93;
    /**
     * X = (480 - 294) / 2 = 93 and Y = (300 - 242) / 2 = 29, the window's top-left corner.
     */
    static final int Y = 29;

    /** Records what the screen draws. */
    static class Recorder extends class_332 {
        /**
         * Every text drawn, in draw order.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * The colour of every fill, used to count dimmed slots and to spot theme colours.
         */
        final List<Integer> fillColors = new ArrayList<>();
        /**
         * Replaced on each tooltip draw, so it holds the frame's last tooltip; it stays empty when
         * none is drawn.
         */
        List<String> tooltip = List.of();

        Recorder() {
            super(480, 300);
        }

        @Override
        public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
            texts.add(text);
            // Each override still draws, so a recorded frame looks the same as an unrecorded one.
            return super.method_51433(renderer, text, x, y, color, shadow);
        }

        @Override
        public void method_25294(int x1, int y1, int x2, int y2, int color) {
            fillColors.add(color);
            super.method_25294(x1, y1, x2, y2, color);
        }

        @Override
        public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
            tooltip = lines.stream().map(class_2561::getString).toList();
            super.method_51434(renderer, lines, x, y);
        }
    }

    /**
     * Renders the open screen once with the mouse at the given point; a screen must be open.
     */
    Recorder render(int mouseX, int mouseY) {
        Recorder recorder = new Recorder();
        host.client.currentScreen.renderWithTooltip(recorder, mouseX, mouseY, 0);
        return recorder;
    }

    @Test
    void screenShowsTheWarehouseTabsAndBalances() throws Exception {
        Map<String, ModConfig.CurrencyGroup> serverGroups = ModConfig.get().currencyGroups;
        // Gives 1234 of currency c and adds a second tab before opening.
        run("api give c 1234", "/rpg_warehouse admin add-tab Steve", "/rpg_warehouse open");
        assertInstanceOf(WarehouseScreen.class, host.client.currentScreen);
        // The client's copy of the config arrives with the menu (client and server share one JVM).
        assertNotSame(serverGroups, ModConfig.get().currencyGroups);
        assertEquals(serverGroups.keySet(), ModConfig.get().currencyGroups.keySet());
        Recorder frame = render(0, 0);
        // On the screen, 1234 is shortened to 1.2k.
        assertTrue(frame.texts.containsAll(List.of("Warehouse - Steve", "Tab 1", "Tab 2", "Inventory", "Crafting", "\u00a77C", "1.2k")));

        // Hovering at 30, 55 shows the c balance split into warehouse, inventory and total.
        List<String> tooltip = render(30, 55).tooltip;
        // NumberFormat uses the JVM's default locale, so the grouping in the expected text follows
        // it.
        assertEquals(List.of("Currency: C", "Warehouse: " + NumberFormat.getInstance().format(1234), "Inventory: 0",
                "Total: " + NumberFormat.getInstance().format(1234)), tooltip);
    }

    @Test
    void itemTooltipsShowMarketPricesAndLocks() throws Exception {
        // Diamonds go into tab 0 slot 0 and are locked as Listed; slot 1 stays empty but is locked
        // as Reserved.
        run("price minecraft:diamond c 120.5", "api set 0 0 minecraft:diamond 2", "api lock 0 0 Listed", "api lock 0 1 Reserved",
                "/rpg_warehouse open");
        // X + 12, Y + 22 falls on slot 0, and X + 30 on slot 1, 18 pixels to the right.
        Recorder frame = render(X + 12, Y + 22);
        assertTrue(frame.texts.contains("\uD83D\uDD12"));
        assertEquals(List.of("Diamond", "Locked: Listed", "Market average prices:", " C:",
                "  Each: " + String.format("%.1f", 120.5), "  Stack of 2: " + String.format("%.1f", 241.0)), frame.tooltip);
        assertEquals(List.of("Slot locked", "Reason: Reserved"), render(X + 30, Y + 22).tooltip);
    }

    @Test
    void tabsAreClickedRenamedAndScrolled() throws Exception {
        // Three more tabs make four.
        for (int i = 0; i < 3; i++) {
            run("/rpg_warehouse admin add-tab Steve");
        }
        // A click at x 170 on the tab strip makes tab 1 active.
        run("/rpg_warehouse open", "click 170 20");
        assertEquals(1, menu().activeTab);

        // A right-click at x 120 opens the rename field of tab 0, which starts as Tab 1. One 259
        // and then typing Ores give Tab Ores, which 257 stores.
        run("click 120 20 1", "key 259", "type Ores", "key 257");
        assertEquals("Tab Ores", DatabaseManager.getTabName(uuid(), 0));
        // Typing and then 256 leaves the stored name unchanged.
        run("click 120 20 1", "type xyz", "key 256");
        assertEquals("Tab Ores", DatabaseManager.getTabName(uuid(), 0));
        // Eight 259 presses clear all eight characters of Tab Ores, and the empty name is not
        // stored.
        run("click 120 20 1", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 257");
        assertEquals("Tab Ores", DatabaseManager.getTabName(uuid(), 0));

        // Clicks at 369 and 100 scroll the tab strip, so x 120 hits tab 1 after one scroll, x 210
        // hits tab 3 after two, and x 120 hits tab 0 again after scrolling back twice.
        run("click 369 20", "click 120 20");
        assertEquals(1, menu().activeTab);
        run("click 369 20", "click 210 20");
        assertEquals(3, menu().activeTab);
        run("click 100 20", "click 100 20", "click 120 20");
        assertEquals(0, menu().activeTab);

        // With no overlay open, 256 closes both the server menu and the client screen.
        run("key 256");
        assertNull(steve.field_7512);
        assertNull(host.client.currentScreen);
    }

    @Test
    void theRenameOverlayCapturesClicksOffItsField() throws Exception {
        // While the rename overlay is open, a click off its field moves neither emerald stack.
        run("api set 0 0 minecraft:emerald 5", "give minecraft:emerald 10", "/rpg_warehouse open", "click 134 22 1", "click 195 163");
        assertEquals("5 minecraft:emerald", id(menu().method_7611(0).method_7677()));
        assertEquals("10 minecraft:emerald", id(steve.method_31548().method_5438(0)));
    }

    @Test
    void buttonsSortDepositRestockAndToggleAutoSort() throws Exception {
        run("api set 0 0 minecraft:stone 60", "api set 0 1 minecraft:diamond 1", "give minecraft:stone 10", "/rpg_warehouse open");
        host.client.field_1687.setTime(60);
        // The click at 175, 160 sorts, and the diamond moves ahead of the stone into slot 0.
        run("click 175 160");
        assertEquals("1 minecraft:diamond", id(menu().method_7611(0).method_7677()));

        // The click at 190, 160 deposits: 4 of the 10 carried stone fill slot 1 from 60 to 64, and
        // the inventory slot empties.
        run("click 190 160");
        assertEquals("64 minecraft:stone", id(menu().method_7611(1).method_7677()));
        assertEquals("empty", id(steve.method_31548().method_5438(0)));
        // The click at 206, 160 restocks the single carried stone to a full 64 from the warehouse.
        run("give minecraft:stone 1", "click 206 160");
        assertEquals("64 minecraft:stone", id(steve.method_31548().method_5438(0)));

        // Picking up slot 0 puts the diamond on the cursor in both the server menu and the
        // client's copy.
        run("click " + (X + 12) + " " + (Y + 22));
        assertEquals("1 minecraft:diamond", id(menu().cursorStack));
        assertEquals("1 minecraft:diamond", id(host.client.field_1724.field_7512.cursorStack));
        // A click outside the window at 5, 5 throws the cursor stack, which shows up as one entity
        // in the world.
        run("click 5 5");
        assertEquals("empty", id(menu().cursorStack));
        assertEquals(1, host.server.getOverworld().getEntities().size());

        // The click at 225, 160 turns auto-sort on, both in the database and in the client menu.
        run("click 225 160");
        assertTrue(DatabaseManager.getAutoSort(uuid()));
        assertTrue(((WarehouseMenu) host.client.field_1724.field_7512).autoSortEnabled);
    }

    @Test
    void themeDropdownStoresTheChoiceAndMarksIt() throws Exception {
        // The click at 360, 125 opens the theme dropdown, and 300, 157 is the Dark row.
        run("/rpg_warehouse open", "click 360 125", "click 300 157");
        assertEquals("DARK", DatabaseManager.getPlayerTheme(uuid()));
        assertEquals(WarehouseTheme.DARK, WarehouseTheme.activeTheme);

        run("click 360 125");
        Recorder frame = render(0, 0);
        // The reopened list marks the current choice with a bullet and pads the others, and the
        // fills now use Dark colours.
        assertTrue(frame.texts.contains("\u2022 Dark"));
        assertTrue(frame.texts.contains("  Vanilla"));
        assertTrue(frame.fillColors.contains(WarehouseTheme.DARK.panelBg));
        // The click at 300, 145, one row up, is Vanilla.
        run("click 300 145");
        assertEquals(WarehouseTheme.VANILLA, WarehouseTheme.activeTheme);
    }

    @Test
    void aSecondClickOnTheThemeButtonClosesTheDropdown() throws Exception {
        // The second click closes the list, so the click at 300, 157 picks nothing and VANILLA
        // stays.
        run("/rpg_warehouse open", "click 360 125", "click 360 125", "click 300 157");
        assertEquals(WarehouseTheme.VANILLA, WarehouseTheme.activeTheme);
    }

    @Test
    void searchBoxDimsTheSlotsThatDoNotMatch() throws Exception {
        run("api set 0 0 minecraft:diamond 1", "api set 0 1 minecraft:stone 1", "/rpg_warehouse open", "click 110 160", "type dia");
        // Only the diamond matches dia, so 53 of the 54 slots get the dimming fill.
        assertEquals(53, render(0, 0).fillColors.stream().filter(c -> c == 0xD0000000).count());
        // Three deletions empty the query, and nothing is dimmed.
        run("key 259", "key 259", "key 259");
        assertEquals(0, render(0, 0).fillColors.stream().filter(c -> c == 0xD0000000).count());
    }

    @Test
    void searchRules() {
        // As these cases pin down: a blank query matches anything and air matches nothing. Every
        // word must match, with case ignored. The prefix @ names a namespace, type: a group such
        // as logs, rarity: a rarity, and # the start of a translation key.
        assertTrue(SearchUtils.matchesSearch(stack("minecraft:diamond", 1), "  "));
        assertFalse(SearchUtils.matchesSearch(stack("minecraft:air", 1), "dia"));
        assertTrue(SearchUtils.matchesSearch(stack("minecraft:oak_log", 1), "oak LOG"));
        assertFalse(SearchUtils.matchesSearch(stack("minecraft:oak_log", 1), "oak planks"));
        assertTrue(SearchUtils.matchesSearch(stack("minecraft:oak_log", 1), "@minecraft type:logs"));
        assertFalse(SearchUtils.matchesSearch(stack("minecraft:oak_log", 1), "@galreria"));
        assertTrue(SearchUtils.matchesSearch(stack("minecraft:enchanted_golden_apple", 1), "rarity:epic"));
        assertFalse(SearchUtils.matchesSearch(stack("minecraft:diamond", 1), "rarity:rare"));
        assertTrue(SearchUtils.matchesSearch(stack("minecraft:stone", 1), "#block.minecraft"));
        assertFalse(SearchUtils.matchesSearch(stack("minecraft:stone", 1), "#item."));
    }
}
