/*
 * Draws and drives the client-side screen for a warehouse menu, which is a themed panel with the
 * storage slot grid, an optional crafting area, a scrollable strip of tabs above, a currency
 * summary to the left and a theme dropdown. User actions become ModPackets requests; tab, theme,
 * sort, rename and auto-sort state is read back from the menu and WarehouseTheme rather than
 * changed here. The fields tabScrollOffset, renamingTabIndex and themeDropdownOpen are set by the
 * input handlers and read by the draw methods on every frame. Input is handled in priority order:
 * the rename overlay first, then the dropdown, then the theme button, the search field and the
 * tabs, and finally the superclass.
 */
package com.galreria.storage.client;

import com.galreria.storage.inventory.WarehouseMenu;
import com.galreria.storage.network.ModPackets;
import com.galreria.storage.utils.SearchUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Every absolute draw and hit-test position is offset from field_2776 and field_2800. field_2797
 * is the WarehouseMenu this screen reads its rows, columns, tabs and lock data from.
 */
public class WarehouseScreen extends class_465<WarehouseMenu> {

    private final class_1661 playerInventory;
    private class_342 searchField;

    /**
     * Hidden until a tab rename starts; its position and width are reset by renderRenameOverlay
     * each frame it is shown.
     */
    private class_342 renameField;

    private class_4185 btnSort;
    private class_4185 btnDeposit;
    private class_4185 btnRestock;
    private class_4185 btnAutoSort;

    /**
     * Index of the first tab drawn in the strip. The click guards keep it between 0 and
     * unlockedTabs minus maxVisibleTabs whenever there are more tabs than fit.
     */
    private int tabScrollOffset = 0;
    private final int maxVisibleTabs;

    /**
     * Holds -1 when no rename is in progress, otherwise the index of the tab being renamed. Any
     * other value makes mouse, key and character input go to the rename overlay first.
     */
    private int renamingTabIndex = -1;

    // Theme dropdown
    private boolean themeDropdownOpen = false;

    public WarehouseScreen(WarehouseMenu menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
        this.playerInventory = playerInventory;

        int gridWidth = menu.columns * 18;
        // Tab slots are 42 px apart, so the strip fits as many as the grid width allows, but never
        // fewer than 3; 9 columns give 162 / 42 = 3, and 12 columns give 216 / 42 = 5.
        this.maxVisibleTabs = Math.max(3, gridWidth / 42);

        // Expand width if crafting grid is enabled to accommodate it
        this.field_2792 = 8 + menu.columns * 18 + 8 + (menu.enableCraftingGrid ? 116 : 0);
        // With 6 rows the height is 134 + 108 = 242; with 9 columns the width is 178, or 294 with
        // the crafting grid.
        this.field_2779 = 134 + menu.rows * 18;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Must match the 116 px the constructor adds for the crafting grid, or the search box
        // would overlap the crafting area.
        int rightPanelWidth = field_2797.enableCraftingGrid ? 116 : 0;
        // The 95 px left over holds the 4 px gap and the 74 px button group; with 9 columns and no
        // crafting grid, 178 - 16 - 0 - 95 gives a 67 px search box.
        int searchWidth = this.field_2792 - 16 - rightPanelWidth - 95;

        // Search box
        this.searchField = new class_342(this.field_22793, this.field_2776 + 8,
                this.field_2800 + 18 + field_2797.rows * 18 + 2, searchWidth,
                12, class_2561.method_43471("galreria.gui.search_placeholder"));
        this.searchField.method_1880(32);
        this.searchField.method_1852("");
        this.searchField.method_1868(0xFFFFFF);
        this.searchField.method_1858(true);
        // Starts unfocused so key presses reach the superclass until the player clicks into the
        // box.
        this.searchField.method_25365(false);
        method_37063(searchField);

        // Compact button group - tight against search
        int btnX = this.field_2776 + 8 + searchWidth + 4;
        // Same row as the search box, 2 px below the last storage row.
        int btnY = this.field_2800 + 18 + field_2797.rows * 18 + 2;

        // The buttons sit at offsets 0, 16, 32 and 48 from btnX, each 14 px wide except auto-sort
        // at 26, leaving 2 px gaps.
        this.btnSort = class_4185
                .method_46430(class_2561.method_43471("galreria.gui.sort_btn"),
                        b -> cycleSort())
                .method_46434(btnX, btnY, 14, 12)
                .method_46436(class_7919.method_47407(class_2561.method_43471("galreria.gui.sort_tooltip")))
                .method_46431();
        method_37063(btnSort);

        this.btnDeposit = class_4185
                .method_46430(class_2561.method_43471("galreria.gui.deposit_btn"),
                        b -> ModPackets.sendQuickDeposit())
                .method_46434(btnX + 16, btnY, 14, 12)
                .method_46436(class_7919
                        .method_47407(class_2561.method_43471("galreria.gui.deposit_tooltip")))
                .method_46431();
        method_37063(btnDeposit);

        this.btnRestock = class_4185
                .method_46430(class_2561.method_43471("galreria.gui.restock_btn"),
                        b -> ModPackets.sendQuickRestock())
                .method_46434(btnX + 32, btnY, 14, 12)
                .method_46436(class_7919
                        .method_47407(class_2561.method_43471("galreria.gui.restock_tooltip")))
                .method_46431();
        method_37063(btnRestock);

        this.btnAutoSort = class_4185
                .method_46430(class_2561.method_43471("galreria.gui.autosort_btn"),
                        b -> toggleAutoSort())
                .method_46434(btnX + 48, btnY, 26, 12)
                .method_46436(class_7919.method_47407(class_2561.method_43471("galreria.gui.autosort_tooltip")))
                .method_46431();
        method_37063(btnAutoSort);

        // This position is only a starting value; renderRenameOverlay moves the field onto the
        // overlay every frame.
        this.renameField = new class_342(this.field_22793, this.field_2776 + this.field_2792 / 2 - 60,
                this.field_2800 + 4, 80, 12,
                class_2561.method_43471("galreria.gui.rename_tab_placeholder"));
        this.renameField.method_1880(32);
        this.renameField.method_1858(true);
        this.renameField.method_1862(false);
        // Registered with method_25429, unlike the other widgets that use method_37063; it is
        // drawn only by renderRenameOverlay.
        method_25429(renameField);
    }

    private void cycleSort() {
        // The mode comes from the world time, not from the current mode: time 130 gives 130 / 20 =
        // 6, and 6 % 3 = 0, so SortMode.values()[0] is used. SortMode needs at least three
        // constants.
        int sortModeIndex = (int) (class_310.method_1551().field_1687.method_8510() / 20L % 3L);
        WarehouseMenu.SortMode mode = WarehouseMenu.SortMode.values()[sortModeIndex];
        ModPackets.sendSortTab(mode);
    }

    private void toggleAutoSort() {
        // Sends the negation of the menu's current flag; the flag itself is left for the menu to
        // update.
        ModPackets.sendToggleAutoSort(!field_2797.autoSortEnabled);
    }

    @Override
    public void method_25394(@NotNull class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Steps run in draw order: background, superclass contents, search dimming, lock marks,
        // dropdown, tooltips, then the rename overlay, so each later layer is painted over the
        // earlier ones.
        this.method_25420(guiGraphics);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        String query = searchField.method_1882();
        // An empty or all-blank query dims nothing.
        if (query != null && !query.trim().isEmpty()) {
            for (class_1735 slot : field_2797.field_7761) {
                // Only indices below totalWarehouseSlots are storage slots; every other slot is
                // never dimmed or marked as locked.
                if (slot.field_7874 < field_2797.totalWarehouseSlots) {
                    class_1799 stack = slot.method_7677();
                    boolean matches = SearchUtils.matchesSearch(stack, query);
                    if (!matches) {
                        int sx = field_2776 + slot.field_7873;
                        int sy = field_2800 + slot.field_7872;
                        guiGraphics.method_25294(sx, sy, sx + 16, sy + 16, 0xD0000000);
                    }
                }
            }
        }

        for (class_1735 slot : field_2797.field_7761) {
            if (slot.field_7874 < field_2797.totalWarehouseSlots) {
                // Lock keys combine the active tab and slot index, so tab 2 slot 17 is looked up
                // as "2:17" and only the shown tab's locks appear.
                String key = field_2797.activeTab + ":" + slot.field_7874;
                if (field_2797.clientLockedSlots.containsKey(key)) {
                    int sx = field_2776 + slot.field_7873;
                    int sy = field_2800 + slot.field_7872;
                    guiGraphics.method_25294(sx, sy, sx + 16, sy + 16, 0x90000000);
                    guiGraphics.method_51433(this.field_22793, "🔒", sx + 4, sy + 4, 0xFFFFFFFF, true);
                }
            }
        }

        // Render theme dropdown if open
        if (themeDropdownOpen) {
            renderThemeDropdown(guiGraphics, mouseX, mouseY);
        }

        this.method_2380(guiGraphics, mouseX, mouseY);

        // Drawn last so the overlay covers the slots, the dropdown and any tooltip.
        if (renamingTabIndex != -1) {
            renderRenameOverlay(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    protected void method_2380(@NotNull class_332 guiGraphics, int mouseX, int mouseY) {
        // This theme-button geometry is repeated in renderThemeSelectorButton, renderThemeDropdown
        // and method_25402, and all four must stay in step.
        int rightPanelX = this.field_2776 + 8 + field_2797.columns * 18 + 8;
        int rightPanelY = this.field_2800 + 18;
        int resultOffsetX = 84;
        int btnX = rightPanelX + resultOffsetX;
        int btnY = rightPanelY + 74;

        // Check theme selector button hover
        if (mouseX >= btnX && mouseX <= btnX + 18 && mouseY >= btnY && mouseY <= btnY + 18) {
            List<class_2561> tooltip = new ArrayList<>();
            tooltip.add(class_2561.method_43471("galreria.gui.theme.tooltip"));
            tooltip.add(class_2561.method_43470("§7" + WarehouseTheme.activeTheme.getDisplayName().getString()));
            guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
            return;
        }

        int x = this.field_2776;
        int y = this.field_2800;
        // Rows are matched to entries by counting in the same order as renderSideCurrencyTab; both
        // count skipped entries too, so a row's position matches what was drawn there.
        Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
        int tabWidth = 75;
        int rowHeight = 26;
        int tabX = x - tabWidth;
        int tabY = y + 16;

        int idx = 0;
        for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
            String groupName = entry.getKey();
            ClientCurrencyCache.Entry bal = entry.getValue();

            int iy = tabY + 4 + idx * rowHeight;

            // Bounds are inclusive, so the pixel column at x and the last row pixel also count as
            // hovering.
            if (mouseX >= tabX && mouseX <= x && mouseY >= iy && mouseY <= iy + rowHeight) {
                java.util.List<class_2561> tooltip = new java.util.ArrayList<>();
                tooltip.add(
                        class_2561.method_43469("galreria.gui.currency_group",
                                groupName.toUpperCase()));
                tooltip.add(class_2561.method_43469("galreria.gui.warehouse",
                                formatFullBalance(bal.warehouse)));
                tooltip.add(class_2561.method_43469("galreria.gui.inventory",
                                formatFullBalance(bal.inventory)));
                tooltip.add(class_2561.method_43469("galreria.gui.total",
                                formatFullBalance(bal.total())));

                guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                return;
            }
            idx++;
        }

        // For an occupied slot, the lock reason and the average price are added to the stack's own
        // tooltip lines.
        if (this.field_2787 != null && this.field_2787.method_7681()) {
            class_1799 stack = this.field_2787.method_7677();
            List<class_2561> tooltip = new ArrayList<>(this.method_51454(stack));

            if (this.field_2787.field_7874 < field_2797.totalWarehouseSlots) {
                String key = field_2797.activeTab + ":" + this.field_2787.field_7874;
                if (field_2797.clientLockedSlots.containsKey(key)) {
                    String reason = field_2797.clientLockedSlots.get(key);
                    tooltip.add(class_2561.method_43469("galreria.gui.listed", reason));
                }
            }

            ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
            guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
        } else if (this.field_2787 != null && this.field_2787.field_7874 < field_2797.totalWarehouseSlots) {
            String key = field_2797.activeTab + ":" + this.field_2787.field_7874;
            if (field_2797.clientLockedSlots.containsKey(key)) {
                String reason = field_2797.clientLockedSlots.get(key);
                List<class_2561> tooltip = new ArrayList<>();
                tooltip.add(
                        class_2561.method_43471("galreria.gui.slot_locked"));
                tooltip.add(class_2561.method_43469("galreria.gui.lock_reason", reason));
                guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
            }
        } else {
            super.method_2380(guiGraphics, mouseX, mouseY);
        }
    }

    private void renderRenameOverlay(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The overlay is 160 by 50 px and centred on the panel; method_25402 uses the same
        // rectangle to decide whether a click cancels.
        int x = this.field_2776 + this.field_2792 / 2 - 80;
        int y = this.field_2800 + this.field_2779 / 2 - 25;

        drawMinecraftPanel(guiGraphics, x, y, 160, 50);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471("galreria.gui.rename_tab_title"), x + 80, y + 5, 0x404040);

        // Repositioned on every call because the panel origin can change between frames.
        renameField.method_46421(x + 10);
        renameField.method_46419(y + 18);
        renameField.method_25358(140);
        renameField.method_1862(true);
        renameField.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.method_51439(this.field_22793, class_2561.method_43471("galreria.gui.rename_tab_hint"), x + 12, y + 36,
                0x555555, false);
    }

    @Override
    protected void method_2389(@NotNull class_332 guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.field_2776;
        int y = this.field_2800;

        drawMinecraftPanel(guiGraphics, x, y, this.field_2792, this.field_2779);

        for (class_1735 slot : field_2797.field_7761) {
            int sx = x + slot.field_7873 - 1;
            int sy = y + slot.field_7872 - 1;

            // With totalWarehouseSlots = 54, slot backgrounds are drawn for indices 0 to 89 and 91
            // to 100; index 90 and anything past 100 get none.
            if (slot.field_7874 < field_2797.totalWarehouseSlots) {
                drawMinecraftSlot(guiGraphics, sx, sy);
            } else if (slot.field_7874 >= field_2797.totalWarehouseSlots && slot.field_7874 < field_2797.totalWarehouseSlots + 36) {
                drawMinecraftSlot(guiGraphics, sx, sy);
            } else if (slot.field_7874 >= field_2797.totalWarehouseSlots + 37 && slot.field_7874 <= field_2797.totalWarehouseSlots + 45) {
                drawMinecraftSlot(guiGraphics, sx, sy);
            } else if (slot.field_7874 == field_2797.totalWarehouseSlots + 46) {
                drawMinecraftSlot(guiGraphics, sx, sy);
                // The "X" marker shows on the slot at totalWarehouseSlots + 46 only while it holds
                // no item.
                if (slot.method_7677().method_7960()) {
                    guiGraphics.method_51433(this.field_22793, "X", sx + 6, sy + 5, 0xFFFF5555, false);
                }
            }
        }

        // Copies two regions of the crafting table texture, the arrow and a 26 px result frame,
        // placed 5 px up and left of the result position.
        if (field_2797.enableCraftingGrid) {
            int rightPanelX = x + 8 + field_2797.columns * 18 + 8;
            int rightPanelY = y + 18;

            // Draw the crafting arrow
            guiGraphics.method_25302(new class_2960("textures/gui/container/crafting_table.png"), 
                rightPanelX + 56, rightPanelY + 20, 90, 35, 22, 15);

            // Draw result background
            int resultOffsetX = 84;
            guiGraphics.method_25302(new class_2960("textures/gui/container/crafting_table.png"), 
                rightPanelX + resultOffsetX - 5, rightPanelY + 18 - 5, 119, 30, 26, 26);
        }

        // Called after the panel fill so the tabs, the currency panel and the theme button are
        // painted over its edges.
        renderTabStrip(guiGraphics, mouseX, mouseY);
        renderSideCurrencyTab(guiGraphics, mouseX, mouseY);
        renderThemeSelectorButton(guiGraphics, mouseX, mouseY);
    }

    private void renderTabStrip(class_332 guiGraphics, int mouseX, int mouseY) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        int tabStartX = this.field_2776 + 22;
        // The strip sits 14 px above the panel, and each tab is 14 px tall, so the tabs end on the
        // panel's top edge.
        int tabY = this.field_2800 - 14;
        boolean canScrollLeft = tabScrollOffset > 0;
        drawMinecraftButton(guiGraphics, this.field_2776 + 6, tabY, 12, 12, canScrollLeft);
        guiGraphics.method_25300(this.field_22793, "<", this.field_2776 + 12, tabY + 2,
                canScrollLeft ? theme.textActiveColor : theme.textInactiveColor);

        // With 7 unlocked tabs, 3 visible and an offset of 5, only min(2, 3) = 2 tabs are drawn.
        int visibleCount = Math.min(field_2797.unlockedTabs - tabScrollOffset, maxVisibleTabs);

        for (int i = 0; i < visibleCount; i++) {
            int tIndex = tabScrollOffset + i;
            int tx = tabStartX + i * 42;

            boolean active = (tIndex == field_2797.activeTab);
            drawMinecraftTab(guiGraphics, tx, tabY, 40, 14, active);

            // tabNames must have at least unlockedTabs entries; a null entry shows the translated
            // default with a 1-based number.
            String name = field_2797.tabNames[tIndex];
            if (name == null)
                name = class_2561.method_43469("galreria.gui.tab_default",
                        tIndex + 1).getString();
            // Names longer than 6 characters keep 5 and gain "..", so "Minerals" becomes
            // "Miner.."; a name of exactly 6 characters is left as it is.
            if (name.length() > 6)
                name = name.substring(0, 5) + "..";

            // Active tabs are drawn 2 px taller, so their text is raised by 2 px to match.
            guiGraphics.method_25300(this.field_22793, name, tx + 20, tabY + (active ? 3 : 5),
                    active ? theme.textActiveColor : theme.textInactiveColor);
        }

        int rightArrowX = this.field_2776 + this.field_2792 - 18;
        // Scrolling right is allowed only while some tab lies past the visible window, for example
        // offset 4 + 3 < 7 is false.
        boolean canScrollRight = tabScrollOffset + maxVisibleTabs < field_2797.unlockedTabs;
        drawMinecraftButton(guiGraphics, rightArrowX, tabY, 12, 12, canScrollRight);
        guiGraphics.method_25300(this.field_22793, ">", rightArrowX + 6, tabY + 2,
                canScrollRight ? theme.textActiveColor : theme.textInactiveColor);
    }

    @Override
    protected void method_2388(@NotNull class_332 guiGraphics, int mouseX, int mouseY) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        // These positions carry no field_2776 or field_2800 offset, unlike the other draw methods.
        guiGraphics.method_51439(this.field_22793,
                class_2561.method_43469("galreria.gui.title", field_2797.targetName),
                8, 6, theme.textColor, false);

        // With 6 rows, playerInvY is 18 + 108 + 14 = 140, and the inventory label goes at 130.
        int playerInvY = 18 + field_2797.rows * 18 + 14;
        guiGraphics.method_51439(this.field_22793, playerInventory.method_5476(), 8, playerInvY - 10, theme.textColor, false);

        if (field_2797.enableCraftingGrid) {
            int rightPanelX = 8 + field_2797.columns * 18 + 8;
            guiGraphics.method_51439(this.field_22793, class_2561.method_43471("galreria.gui.crafting"), rightPanelX, 6, theme.textColor, false);
        }
    }

    /**
     * Fills the panel, draws a 1 px border, then lays a 1 px highlight just inside on the top and
     * left and a shadow on the bottom and right.
     */
    private void drawMinecraftPanel(class_332 graphics, int x, int y, int w, int h) {
        WarehouseTheme t = WarehouseTheme.activeTheme;
        graphics.method_25294(x, y, x + w, y + h, t.panelBg);
        drawOutline(graphics, x, y, w, h, t.panelBorder);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, t.panelHighlight);
        graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, t.panelHighlight);
        graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, t.panelShadow);
        graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, t.panelShadow);
    }

    private void drawMinecraftSlot(class_332 graphics, int x, int y) {
        WarehouseTheme t = WarehouseTheme.activeTheme;
        // Slots are 18 px squares whose shadow is on the top and left and highlight on the bottom
        // and right, the reverse of a panel, so they look sunken.
        graphics.method_25294(x, y, x + 18, y + 18, t.slotBg);
        graphics.method_25294(x, y, x + 18, y + 1, t.slotShadow);
        graphics.method_25294(x, y + 1, x + 1, y + 18, t.slotShadow);
        graphics.method_25294(x, y + 17, x + 18, y + 18, t.slotHighlight);
        graphics.method_25294(x + 17, y, x + 18, y + 18, t.slotHighlight);
    }

    private void drawMinecraftButton(class_332 graphics, int x, int y, int w, int h, boolean enabled) {
        WarehouseTheme t = WarehouseTheme.activeTheme;
        // An enabled button uses the panel's bevel; a disabled one swaps highlight and shadow so
        // it looks pressed in.
        graphics.method_25294(x, y, x + w, y + h, enabled ? t.buttonBg : t.buttonDisabledBg);
        drawOutline(graphics, x, y, w, h, t.panelBorder);
        if (enabled) {
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, t.panelHighlight);
            graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, t.panelHighlight);
            graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, t.panelShadow);
            graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, t.panelShadow);
        } else {
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, t.panelShadow);
            graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, t.panelShadow);
            graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, t.panelHighlight);
            graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, t.panelHighlight);
        }
    }

    private void drawMinecraftTab(class_332 graphics, int x, int y, int w, int h, boolean active) {
        WarehouseTheme t = WarehouseTheme.activeTheme;
        // Active tabs fill their full height and have no bottom shadow line.
        if (active) {
            graphics.method_25294(x, y, x + w, y + h, t.panelBg);
            drawOutline(graphics, x, y, w, h, t.panelBorder);
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, t.panelHighlight);
            graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, t.panelHighlight);
            graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, t.panelShadow);
            // Fills 2 px at the bottom with panelBg, covering the tab's bottom border and the
            // panel's top border row so the tab joins the panel.
            graphics.method_25294(x + 1, y + h - 1, x + w - 1, y + h + 1, t.panelBg);
        } else {
            // Inactive tabs start 2 px lower and keep their own bottom border, so they look set
            // back behind the active one.
            graphics.method_25294(x, y + 2, x + w, y + h, t.buttonDisabledBg);
            drawOutline(graphics, x, y + 2, w, h - 2, t.panelBorder);
            graphics.method_25294(x + 1, y + 3, x + w - 1, y + 4, t.slotShadow);
            graphics.method_25294(x + 1, y + 3, x + 2, y + h - 1, t.slotShadow);
            graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, t.panelHighlight);
            graphics.method_25294(x + w - 2, y + 3, x + w - 1, y + h - 1, t.panelHighlight);
        }
    }

    private void drawOutline(class_332 graphics, int x, int y, int w, int h, int color) {
        // The side lines stop 1 px short of each end so the corner pixels are not drawn twice.
        graphics.method_25294(x, y, x + w, y + 1, color);
        graphics.method_25294(x, y + h - 1, x + w, y + h, color);
        graphics.method_25294(x, y + 1, x + 1, y + h - 1, color);
        graphics.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    // Theme selector button (small button in crafting area)
    private void renderThemeSelectorButton(class_332 guiGraphics, int mouseX, int mouseY) {
        int rightPanelX = this.field_2776 + 8 + field_2797.columns * 18 + 8;
        int rightPanelY = this.field_2800 + 18;
        
        int resultOffsetX = 84;
        // The button is 18 px square, 84 px right and 74 px down from the right panel's corner.
        int btnX = rightPanelX + resultOffsetX;
        int btnY = rightPanelY + 74;
        
        // Draw button background
        drawMinecraftButton(guiGraphics, btnX, btnY, 18, 18, true);
        
        // Draw colored swatch to indicate it's a theme selector
        guiGraphics.method_25294(btnX + 4, btnY + 4, btnX + 7, btnY + 14, 0xFFFF5555);
        guiGraphics.method_25294(btnX + 8, btnY + 4, btnX + 11, btnY + 14, 0xFF55FF55);
        guiGraphics.method_25294(btnX + 12, btnY + 4, btnX + 15, btnY + 14, 0xFF5555FF);
    }

    // Theme dropdown when opened
    private void renderThemeDropdown(class_332 guiGraphics, int mouseX, int mouseY) {
        int rightPanelX = this.field_2776 + 8 + field_2797.columns * 18 + 8;
        int rightPanelY = this.field_2800 + 18;
        
        int resultOffsetX = 84;
        int btnX = rightPanelX + resultOffsetX;
        int btnY = rightPanelY + 74;
        
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        WarehouseTheme[] themes = WarehouseTheme.values();
        int dropdownWidth = 80;
        int itemHeight = 12;
        // The dropdown's right edge lines up with the button's right edge, and it opens 2 px below
        // it.
        int dropdownX = btnX + 18 - dropdownWidth;
        int dropdownY = btnY + 20;
        // There is 2 px of padding above and below the rows, so four themes give a height of 4 *
        // 12 + 4 = 52.
        int dropdownHeight = themes.length * itemHeight + 4;
        
        // Draw dropdown background panel
        drawMinecraftPanel(guiGraphics, dropdownX, dropdownY, dropdownWidth, dropdownHeight);
        
        // Draw theme options
        for (int i = 0; i < themes.length; i++) {
            WarehouseTheme t = themes[i];
            int itemY = dropdownY + 2 + i * itemHeight;
            
            // Hover uses the full dropdown width including the padding, with inclusive bounds.
            boolean hovered = (mouseX >= dropdownX && mouseX <= dropdownX + dropdownWidth &&
                             mouseY >= itemY && mouseY <= itemY + itemHeight);
            
            if (hovered) {
                guiGraphics.method_25294(dropdownX + 2, itemY, dropdownX + dropdownWidth - 2, itemY + itemHeight, theme.panelShadow);
            }
            
            int textColor = hovered ? theme.textActiveColor : theme.textColor;
            // The theme marked as current is WarehouseTheme.activeTheme, which the server's theme
            // sync sets; hover colours come from it too.
            boolean isActive = t == theme;
            String label = (isActive ? "• " : "  ") + t.getDisplayName().getString();
            guiGraphics.method_51433(this.field_22793, label, dropdownX + 4, itemY + 2, textColor, false);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // While renaming, clicks inside the field focus it and clicks outside the overlay cancel.
        // Other clicks inside the overlay are consumed, so nothing under it is clicked.
        if (renamingTabIndex != -1) {
            if (renameField.method_25402(mouseX, mouseY, button)) {
                renameField.method_25365(true);
                return true;
            }
            // This is the same rectangle renderRenameOverlay draws, with inclusive edges.
            int rx = this.field_2776 + this.field_2792 / 2 - 80;
            int ry = this.field_2800 + this.field_2779 / 2 - 25;
            if (mouseX < rx || mouseX > rx + 160 || mouseY < ry || mouseY > ry + 50) {
                cancelRenaming();
                return true;
            }
            return true;
        }

        // Handle theme dropdown
        boolean dropdownWasOpen = themeDropdownOpen;
        if (themeDropdownOpen) {
            int rightPanelX = this.field_2776 + 8 + field_2797.columns * 18 + 8;
            int rightPanelY = this.field_2800 + 18;
            
            int resultOffsetX = 84;
            int btnX = rightPanelX + resultOffsetX;
            int btnY = rightPanelY + 74;
            
            WarehouseTheme[] themes = WarehouseTheme.values();
            int dropdownWidth = 80;
            int itemHeight = 12;
            int dropdownX = btnX + 18 - dropdownWidth;
            int dropdownY = btnY + 20;
            int dropdownHeight = themes.length * itemHeight + 4;
            
            // A click inside the padding but not on a row leaves the dropdown open and falls
            // through to the checks below. A click outside only closes it, and that click then
            // also counts for the controls below; the theme button toggles from the state before
            // the click.
            if (mouseX >= dropdownX && mouseX <= dropdownX + dropdownWidth &&
                mouseY >= dropdownY && mouseY <= dropdownY + dropdownHeight) {
                
                for (int i = 0; i < themes.length; i++) {
                    int itemY = dropdownY + 2 + i * itemHeight;
                    // Bounds are inclusive, so a boundary pixel such as itemY + 12 matches the
                    // earlier row first; with dropdownY = 100, y = 114 selects row 0, not row 1.
                    if (mouseY >= itemY && mouseY <= itemY + itemHeight) {
                        WarehouseTheme clickedTheme = themes[i];
                        // Only a request is sent, and the dropdown closes right away. The bullet
                        // follows once the server's theme sync arrives.
                        ModPackets.sendChangeTheme(clickedTheme.name());
                        themeDropdownOpen = false;
                        return true;
                    }
                }
            } else {
                // Clicked outside dropdown, close it
                themeDropdownOpen = false;
            }
        }

        // Check theme selector button click
        int rightPanelX = this.field_2776 + 8 + field_2797.columns * 18 + 8;
        int rightPanelY = this.field_2800 + 18;
        
        int resultOffsetX = 84;
        int btnX = rightPanelX + resultOffsetX;
        int btnY = rightPanelY + 74; 
        
        // Uses the same 18 px inclusive box as the hover tooltip and the drawn button.
        if (mouseX >= btnX && mouseX <= btnX + 18 && mouseY >= btnY && mouseY <= btnY + 18) {
            themeDropdownOpen = !dropdownWasOpen;
            return true;
        }
        // Any click that misses the search box takes focus away from it before the tab and slot
        // checks.
        if (searchField.method_25402(mouseX, mouseY, button)) {
            searchField.method_25365(true);
            return true;
        }
        searchField.method_25365(false);

        int tabY = this.field_2800 - 14;
        // The tab band spans 15 px rows because both bounds are inclusive; the arrow and tab
        // checks below use the same band.
        if (mouseY >= tabY && mouseY <= tabY + 14) {
            if (mouseX >= this.field_2776 + 6 && mouseX <= this.field_2776 + 18) {
                // A click on a disabled arrow is still consumed, so it never reaches the slots
                // below.
                if (tabScrollOffset > 0)
                    tabScrollOffset--;
                return true;
            }

            int rightArrowX = this.field_2776 + this.field_2792 - 18;
            if (mouseX >= rightArrowX && mouseX <= rightArrowX + 12) {
                if (tabScrollOffset + maxVisibleTabs < field_2797.unlockedTabs) {
                    tabScrollOffset++;
                }
                return true;
            }

            int tabStartX = this.field_2776 + 22;
            int visibleCount = Math.min(field_2797.unlockedTabs - tabScrollOffset, maxVisibleTabs);

            for (int i = 0; i < visibleCount; i++) {
                int tx = tabStartX + i * 42;
                // Tabs are 40 px wide on a 42 px pitch, so clicks in the 1 px gaps between tabs
                // fall through to the superclass.
                if (mouseX >= tx && mouseX <= tx + 40) {
                    int clickedTab = tabScrollOffset + i;
                    // A left click switches tab and a right click opens the rename overlay.
                    // Other buttons are consumed without any effect.
                    if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                        ModPackets.sendChangeTab(clickedTab);
                    } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                        startRenaming(clickedTab);
                    }
                    return true;
                }
            }
        }
        // Slot clicks and everything else not consumed above go to the superclass.
        return super.method_25402(mouseX, mouseY, button);
    }

    private void startRenaming(int tabIndex) {
        this.renamingTabIndex = tabIndex;
        // Starts from the stored name, or the same default text the tab strip shows, so the field
        // is never empty when it opens.
        String currentName = field_2797.tabNames[tabIndex];
        if (currentName == null)
            currentName = class_2561.method_43469("galreria.gui.tab_default",
                    tabIndex + 1).getString();
        this.renameField.method_1852(currentName);
        this.renameField.method_1862(true);
        this.renameField.method_25365(true);
    }

    private void saveRenaming() {
        if (renamingTabIndex != -1) {
            // An empty or blank name sends nothing but still closes the overlay; a sent name
            // updates the strip only once the menu's tabNames change.
            String val = renameField.method_1882().trim();
            if (!val.isEmpty()) {
                ModPackets.sendRenameTab(renamingTabIndex, val);
            }
            cancelRenaming();
        }
    }

    private void cancelRenaming() {
        // Clearing the index first makes the next mouse, key or character event skip the rename
        // branch.
        this.renamingTabIndex = -1;
        this.renameField.method_1862(false);
        this.renameField.method_25365(false);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (renamingTabIndex != -1) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                cancelRenaming();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                saveRenaming();
                return true;
            }
            // Keys the field does not use return false instead of going to the superclass, so no
            // other key handling runs while renaming.
            if (renameField.method_25404(keyCode, scanCode, modifiers))
                return true;
            return false;
        }

        // Escape while typing only drops focus from the search box; other unused keys return false
        // rather than reaching the superclass.
        if (searchField.method_25370()) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                searchField.method_25365(false);
                return true;
            }
            if (searchField.method_25404(keyCode, scanCode, modifiers))
                return true;
            return false;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // Characters follow the same priority as keys: rename field, then the focused search
        // field, then the superclass.
        if (renamingTabIndex != -1)
            return renameField.method_25400(codePoint, modifiers);
        if (searchField.method_25370())
            return searchField.method_25400(codePoint, modifiers);
        return super.method_25400(codePoint, modifiers);
    }

    private void renderSideCurrencyTab(class_332 guiGraphics, int mouseX, int mouseY) {
        int x = this.field_2776;
        int y = this.field_2800;

        Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
        // With no balances the side panel is not drawn, and method_2380 finds no currency row to
        // hover.
        if (balances.isEmpty())
            return;

        WarehouseTheme theme = WarehouseTheme.activeTheme;
        int tabWidth = 75;
        int rowHeight = 26;
        // Each entry gets a 26 px row plus 8 px of padding, so two currency groups give a height
        // of 60.
        int tabHeight = 8 + balances.size() * rowHeight;
        int tabX = x - tabWidth;
        int tabY = y + 16;

        drawMinecraftPanel(guiGraphics, tabX, tabY, tabWidth, tabHeight);
        // Repaints the panel's rightmost border column at x - 1 with the background, so the side
        // panel looks joined to the main one.
        guiGraphics.method_25294(x - 1, tabY + 1, x, tabY + tabHeight - 1, theme.panelBg);

        int idx = 0;
        for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
            String groupName = entry.getKey();
            ClientCurrencyCache.Entry bal = entry.getValue();

            // Rows keep their position even when the icon cannot be drawn
            if (bal.iconItem == null || bal.iconItem.isEmpty()) {
                idx++;
                continue;
            }

            class_2960 itemId = new class_2960(bal.iconItem);
            class_1792 item = class_7923.field_41178.method_10223(itemId);
            // Entries whose icon id finds no item, or finds class_1802.field_8162, leave an empty
            // row.
            if (item == null || item == class_1802.field_8162) {
                idx++;
                continue;
            }

            class_1799 iconStack = new class_1799(item);
            int iy = tabY + 4 + idx * rowHeight;

            guiGraphics.method_51445(iconStack, tabX + 4, iy + 4);
            guiGraphics.method_51433(this.field_22793, "§7" + groupName.toUpperCase(), tabX + 24, iy + 3,
                    theme.textColor, false);

            // Rows use the short form, while the hover tooltip shows the full grouped number from
            // formatFullBalance.
            String balText = formatBalance(bal.total());
            guiGraphics.method_51433(this.field_22793, balText, tabX + 24, iy + 13, theme.textActiveColor, false);
            idx++;
        }
    }

    private String formatBalance(long amount) {
        // Values of 1,000 and up are scaled to one decimal, so 1500 becomes "1.5k" and 1,234,567
        // becomes "1.2M"; smaller and negative amounts are printed as they are.
        if (amount >= 1_000_000_000)
            return String.format("%.1fB", amount / 1_000_000_000.0);
        if (amount >= 1_000_000)
            return String.format("%.1fM", amount / 1_000_000.0);
        if (amount >= 1_000)
            return String.format("%.1fk", amount / 1_000.0);
        return String.valueOf(amount);
    }

    private String formatFullBalance(long amount) {
        // Uses the default locale's digit grouping, so 1234567 becomes "1,234,567" in an English
        // locale.
        return NumberFormat.getInstance().format(amount);
    }
}
