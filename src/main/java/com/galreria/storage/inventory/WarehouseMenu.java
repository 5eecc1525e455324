/*
 * Server-side storage menu that shows one tab of a per-UUID warehouse grid, the opener's inventory
 * and hotbar, a 3x3 crafting grid with its result slot, and a trash slot. The client constructor
 * builds the layout from the buffer written in open, while the server constructor loads tab items,
 * tab names, auto-sort and theme from DatabaseManager. The server methods change tabs, sort,
 * deposit and restock, always skipping slots that DatabaseManager reports as locked for the active
 * tab. Each method_7623 call pushes tab state and currency balances to the client only when they
 * differ from what was last sent.
 */
package com.galreria.storage.inventory;

import com.galreria.storage.GalreRiaMod;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.network.ModPackets;
import com.galreria.storage.registry.ModRegistry;

import dev.architectury.registry.menu.ExtendedMenuProvider;
import dev.architectury.registry.menu.MenuRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1715;
import net.minecraft.class_1731;
import net.minecraft.class_1734;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2371;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2653;
import net.minecraft.class_3222;
import net.minecraft.class_3956;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;

/**
 * Slot order matters to every index check below: warehouse 0..N-1, player inventory N..N+26,
 * hotbar N+27..N+35, result N+36, crafting N+37..N+45, trash N+46, with N = totalWarehouseSlots;
 * for 9x6, N is 54, the result slot is 90 and trash is 100.
 */
public class WarehouseMenu extends class_1703 {
    public enum SortMode {
        ALPHABETICAL, REVERSE_ALPHABETICAL, MATERIAL
    }
    public final class_1661 playerInventory;
    public final UUID targetUuid;
    public final String targetName;
    
    /**
     * Grid size comes from the buffer on the client and from ModConfig on the server, so both
     * sides must agree for slot indices to line up.
     */
    public final int columns;
    public final int rows;
    public final int totalWarehouseSlots;
    public final boolean enableCraftingGrid;

    /**
     * Holds only the active tab; other tabs live in the database and are swapped in by
     * changeTabOnServer.
     */
    private final class_1277 warehouseContainer; // totalWarehouseSlots
    private final class_1715 craftingContainer;
    private final class_1731 resultContainer;
    /**
     * Its method_5447 override always stores the empty stack, so anything placed here is
     * discarded.
     */
    private final class_1277 trashContainer;

    public int activeTab = 0;
    public int unlockedTabs = 1;
    public boolean autoSortEnabled = false;
    public String theme = "VANILLA";
    /**
     * Sized for 64 tabs, which matches the 64-iteration loops that load, compare and copy names.
     */
    public final String[] tabNames = new String[64];
    public final Map<String, String> clientLockedSlots = new HashMap<>();

    /**
     * Starts true so the first method_7623 call sends tab state even when nothing has changed, and
     * also triggers the one-time average price packet.
     */
    private boolean firstSync = true;

    private int lastSyncedUnlockedTabs = -1;
    private int lastSyncedActiveTab = -1;
    private boolean lastSyncedAutoSort = false;
    private final String[] lastSyncedTabNames = new String[64];
    /**
     * Starts at -1 so the first balance hash almost always differs and balances are sent once on
     * open.
     */
    private long lastBalancesHash = -1;
    /**
     * Stays false while the constructors fill containers, because those writes fire the change
     * callback into method_7609 before any slot exists.
     */
    private boolean slotsReady = false;

    public final class_2371<class_1799> clientWarehouseItems;

    public WarehouseMenu(int containerId, class_1661 playerInventory, class_2540 extraData) {
        super(ModRegistry.WAREHOUSE_MENU.get(), containerId);
        this.playerInventory = playerInventory;
        // Fields are read in exactly the order saveExtraData writes them: UUID, name, columns,
        // rows, crafting flag; reordering either side corrupts the rest of the buffer.
        this.targetUuid = extraData.method_10790();
        this.targetName = extraData.method_19772();
        this.columns = extraData.readInt();
        this.rows = extraData.readInt();
        this.enableCraftingGrid = extraData.readBoolean();
        this.totalWarehouseSlots = this.columns * this.rows;
        // Reports its own changes to the menu so slot change handling runs for this container.
        this.warehouseContainer = new class_1277(this.totalWarehouseSlots) {
            @Override
            public void method_5431() {
                super.method_5431();
                WarehouseMenu.this.method_7609(this);
            }
        };
        this.craftingContainer = new class_1715(this, 3, 3);
        this.resultContainer = new class_1731();
        // A single-slot container whose writes are replaced by the empty stack.
        this.trashContainer = new class_1277(1) {
            @Override
            public void method_5447(int index, class_1799 stack) {
                super.method_5447(index, class_1799.field_8037);
            }
        };
        this.clientWarehouseItems = class_2371.method_10213(this.totalWarehouseSlots, class_1799.field_8037);
        setupSlots();
        this.slotsReady = true;
    }

    public WarehouseMenu(int containerId, class_1661 playerInventory, UUID targetUuid, String targetName) {
        super(ModRegistry.WAREHOUSE_MENU.get(), containerId);
        this.playerInventory = playerInventory;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        ModConfig config = ModConfig.get();
        this.columns = config.columns;
        this.rows = config.rows;
        this.enableCraftingGrid = config.enableCraftingGrid;
        this.totalWarehouseSlots = this.columns * this.rows;
        this.warehouseContainer = new class_1277(this.totalWarehouseSlots) {
            @Override
            public void method_5431() {
                super.method_5431();
                WarehouseMenu.this.method_7609(this);
            }
        };
        this.craftingContainer = new class_1715(this, 3, 3);
        this.resultContainer = new class_1731();
        this.trashContainer = new class_1277(1) {
            @Override
            public void method_5447(int index, class_1799 stack) {
                super.method_5447(index, class_1799.field_8037);
            }
        };
        this.clientWarehouseItems = class_2371.method_10213(this.totalWarehouseSlots, class_1799.field_8037);

        // Database loading only runs when the level is not client-side, because the database and
        // the ServerPlayer casts exist only on the server.
        if (!playerInventory.field_7546.method_37908().field_9236) {
            ModPackets.sendConfigSync((class_3222) playerInventory.field_7546);
            this.unlockedTabs = DatabaseManager.getUnlockedTabs(targetUuid);
            this.autoSortEnabled = DatabaseManager.getAutoSort(targetUuid);
            this.theme = DatabaseManager.getPlayerTheme(targetUuid);
            ModPackets.sendSyncTheme((class_3222) playerInventory.field_7546, this.theme);
            
            // A missing name falls back to a 1-based label, so tab index 0 becomes "Tab 1".
            for (int i = 0; i < 64; i++) {
                String name = DatabaseManager.getTabName(targetUuid, i);
                this.tabNames[i] = name != null ? name : ("Tab " + (i + 1));
            }
            
            // Only the active tab (initially 0) is loaded; items.get(i) assumes getItems returns
            // at least totalWarehouseSlots entries.
            class_2371<class_1799> items = DatabaseManager.getItems(targetUuid, this.activeTab, this.totalWarehouseSlots);
            for (int i = 0; i < this.totalWarehouseSlots; i++) {
                this.warehouseContainer.method_5447(i, items.get(i));
            }
        }
        
        setupSlots();
        this.slotsReady = true;
    }

    /**
     * Adds slots in the fixed order listed at the class declaration; positions step by 18 pixels,
     * so for 6 rows the inventory starts at y = 18 + 108 + 14 = 140 and the hotbar at y = 198.
     */
    private void setupSlots() {
        // Warehouse slots dynamically sized
        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.columns; ++col) {
                int index = col + row * this.columns;
                this.method_7621(new WarehouseSlot(this, this.warehouseContainer, index, 8 + col * 18, 18 + row * 18));
            }
        }

        // Player Inventory
        int playerInvY = 18 + this.rows * 18 + 14;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indices 9..35 fill the three main rows; indices 0..8 are the hotbar
                // added next.
                int index = col + row * 9 + 9;
                this.method_7621(new class_1735(playerInventory, index, 8 + col * 18, playerInvY + row * 18));
            }
        }

        // Hotbar
        for (int col = 0; col < 9; ++col) {
            this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, playerInvY + 58));
        }

        // Crafting Grid & Trash Slot (aligned to the right of the warehouse grid)
        int rightPanelX = 8 + this.columns * 18 + 8;
        int rightPanelY = 18;

        // Result Slot (Centered vertically on the right)
        int resX = 84;
        // Added before the grid so it lands at index N+36, which method_7609 and method_7601 rely
        // on.
        this.method_7621(new class_1734(playerInventory.field_7546, this.craftingContainer, this.resultContainer, 0, rightPanelX + resX, rightPanelY + 18));

        // 3x3 Crafting Grid
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                this.method_7621(new class_1735(this.craftingContainer, col + row * 3, rightPanelX + col * 18, rightPanelY + row * 18));
            }
        }

        // Trash Slot
        this.method_7621(new class_1735(this.trashContainer, 0, rightPanelX + resX, rightPanelY + 54) {
            @Override
            public boolean method_7680(@NotNull class_1799 stack) { return true; }
        }); 
    }

    /**
     * Writes the client's constructor arguments and creates the server menu; the config read here
     * must match the one used by the server constructor.
     */
    public static void open(class_3222 player, UUID targetUuid, String targetName) {
        MenuRegistry.openExtendedMenu(player, new ExtendedMenuProvider() {
            @Override
            public void saveExtraData(class_2540 buf) {
                buf.method_10797(targetUuid);
                buf.method_10814(targetName);
                ModConfig config = ModConfig.get();
                buf.writeInt(config.columns);
                buf.writeInt(config.rows);
                buf.writeBoolean(config.enableCraftingGrid);
            }

            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("Warehouse - " + targetName);
            }

            @Override
            public class_1703 createMenu(int containerId, class_1661 inventory, class_1657 player) {
                return new WarehouseMenu(containerId, inventory, targetUuid, targetName);
            }
        });
    }

    @Override
    public void method_7609(class_1263 container) {
        // Ignores change events that arrive while the constructors are still filling containers.
        if (!this.slotsReady) return;
        super.method_7609(container);
        if (container == this.craftingContainer) {
            class_1937 level = this.playerInventory.field_7546.method_37908();
            // The result is computed only on the server, then pushed directly to the client's
            // result slot.
            if (!level.field_9236) {
                class_3222 serverPlayer = (class_3222) this.playerInventory.field_7546;
                
                // Compute the crafting result on the server!
                class_1799 result = level.method_8433()
                    .method_8132(class_3956.field_17545, this.craftingContainer, level)
                    .map(recipe -> recipe.method_8116(this.craftingContainer, level.method_30349()))
                    .orElse(class_1799.field_8037);
                
                // An empty stack is stored when no crafting recipe matches, clearing a stale
                // result.
                this.resultContainer.method_5447(0, result);
                
                // Instantly send the result to the client's result slot
                serverPlayer.field_13987.method_14364(new class_2653(
                    this.field_7763, this.method_37422(), this.totalWarehouseSlots + 36, result));
            }
        }
    }

    /**
     * Runs the base change broadcast first, then sends custom state; returns early while slots are
     * being built.
     */
    @Override
    public void method_7623() {
        super.method_7623();
        if (!this.slotsReady) return;
        // Only server players get packets, so on the client this method does nothing extra.
        if (this.playerInventory.field_7546 instanceof class_3222 serverPlayer) {
            boolean needsSync = this.firstSync ||
                this.lastSyncedUnlockedTabs != this.unlockedTabs ||
                this.lastSyncedActiveTab != this.activeTab ||
                this.lastSyncedAutoSort != this.autoSortEnabled;
            if (!needsSync) {
                // Compared with Objects.equals because names can be null, and lastSyncedTabNames
                // starts all null.
                for (int i = 0; i < 64; i++) {
                    if (!Objects.equals(this.lastSyncedTabNames[i], this.tabNames[i])) {
                        needsSync = true;
                        break;
                    }
                }
            }

            if (needsSync) {
                ModPackets.sendUpdateWarehouse(serverPlayer, this);
                if (this.firstSync) {
                    ModPackets.sendAveragePrices(serverPlayer);
                }
                this.firstSync = false;
                this.lastSyncedUnlockedTabs = this.unlockedTabs;
                this.lastSyncedActiveTab = this.activeTab;
                this.lastSyncedAutoSort = this.autoSortEnabled;
                // Snapshotting all fields after sending means only later changes trigger the next
                // packet.
                System.arraycopy(this.tabNames, 0, this.lastSyncedTabNames, 0, 64);
            }
            long currentHash = calculateBalancesHash(serverPlayer);
            if (currentHash != this.lastBalancesHash) {
                ModPackets.sendCurrencyBalances(serverPlayer);
                this.lastBalancesHash = currentHash;
            }
        }
    }

    /**
     * Folds each currency group's total into a running hash as hash*31 + total; for two groups
     * with totals 5 and 7 the result is (0*31+5)*31+7 = 162.
     */
    private long calculateBalancesHash(class_3222 player) {
        long hash = 0;
        for (String group : ModConfig.get().currencyGroups.keySet()) {
            // Warehouse-side amount comes from the mod API; the loop below adds what the player is
            // carrying.
            long wh = GalreRiaMod.getAPI().countCurrency(player.method_5667(), group);
            long inv = 0;
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (!stack.method_7960()) {
                    String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                    // Each stack counts once, at the value of the first denomination whose item id
                    // matches; 3 items worth 10 each add 30.
                    for (ModConfig.CurrencyDenomination denom : ModConfig.get().currencyGroups.get(group).denominations) {
                        if (denom.item.equals(itemId)) {
                            inv += stack.method_7947() * denom.value;
                            break;
                        }
                    }
                }
            }
            long total = wh + inv;
            hash = (hash * 31L) + total;
        }
        return hash;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Always reports the menu as usable, so it is never closed for being out of reach.
        return true;
    }
    
    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        // Only warehouse indices are checked, against the active tab; clicks on locked slots are
        // dropped before the base click handling runs.
        if (slotId >= 0 && slotId < this.totalWarehouseSlots) {
            if (DatabaseManager.isSlotLocked(this.targetUuid, this.activeTab, slotId)) {
                return; // Completely ignore clicks to locked slots
            }
        }
        super.method_7593(slotId, button, clickType, player);
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        if (!player.method_37908().field_9236) {
            // The tab is saved before the crafting grid and trash are handled, so warehouse
            // contents persist when the menu closes.
            saveActiveTabToDatabase();
            // Return crafting grid items
            for (int i = 0; i < 9; ++i) {
                class_1799 itemstack = this.craftingContainer.method_5438(i);
                if (!itemstack.method_7960()) {
                    player.method_7328(itemstack, false);
                }
            }
            // Clears the trash container when the menu closes.
            this.trashContainer.method_5448();
        }
    }

    /**
     * Writes every slot of the active tab, including empty ones, under the current activeTab
     * index.
     */
    public void saveActiveTabToDatabase() {
        if (this.playerInventory.field_7546.method_37908().field_9236) return;

        List<class_1799> items = new ArrayList<>();
        for (int i = 0; i < this.totalWarehouseSlots; ++i) {
            items.add(this.warehouseContainer.method_5438(i));
        }
        DatabaseManager.saveItems(targetUuid, this.activeTab, items);
    }

    public void changeTabOnServer(int newTab) {
        if (this.playerInventory.field_7546.method_37908().field_9236) return;
        // Only tabs below unlockedTabs can be opened; tab 3 with unlockedTabs 3 is refused.
        if (newTab < 0 || newTab >= this.unlockedTabs) return;

        // Saving must happen before activeTab changes; otherwise the current items would be
        // written under the new tab's index.
        saveActiveTabToDatabase();
        this.activeTab = newTab;

        class_2371<class_1799> items = DatabaseManager.getItems(targetUuid, this.activeTab, this.totalWarehouseSlots);
        
        for (int i = 0; i < this.totalWarehouseSlots; i++) {
            this.warehouseContainer.method_5447(i, items.get(i));
        }
        
        // Auto-sort always uses alphabetical order.
        if (autoSortEnabled) {
            sortActiveTab(SortMode.ALPHABETICAL);
        }
    }

    public void renameTabOnServer(int tabIndex, String newName) {
        if (this.playerInventory.field_7546.method_37908().field_9236) return;
        if (tabIndex < 0 || tabIndex >= this.unlockedTabs) return;
        if (newName == null || newName.trim().isEmpty()) return;
        // Blank names are ignored and long names are cut to 32 characters.
        if (newName.length() > 32) newName = newName.substring(0, 32);

        this.tabNames[tabIndex] = newName;
        DatabaseManager.setTabName(targetUuid, tabIndex, newName);
    }

    public void toggleAutoSortOnServer(boolean enabled) {
        if (this.playerInventory.field_7546.method_37908().field_9236) return;
        // Enabling auto-sort also sorts the active tab at once.
        this.autoSortEnabled = enabled;
        DatabaseManager.setAutoSort(targetUuid, enabled);
        if (enabled) {
            sortActiveTab(SortMode.ALPHABETICAL);
        }
    }

    public void changeThemeOnServer(String themeName) {
        if (this.playerInventory.field_7546.method_37908().field_9236) return;
        this.theme = themeName;
        DatabaseManager.setPlayerTheme(targetUuid, themeName);
        
        // Resends the theme to the menu's own player.
        ModPackets.sendSyncTheme(
            (class_3222) this.playerInventory.field_7546, 
            themeName
        );
    }

    /**
     * Collects copies of unlocked non-empty stacks, merges equal ones up to their max size, sorts
     * them, and repacks them into unlocked slots, leaving locked slots untouched.
     */
    public void sortActiveTab(SortMode mode) {
        if (this.playerInventory.field_7546.method_37908().field_9236) return;
        
        List<class_1799> items = new ArrayList<>();
        Set<Integer> lockedSlots = new HashSet<>();
        
        for (int i = 0; i < this.totalWarehouseSlots; ++i) {
            if (DatabaseManager.isSlotLocked(targetUuid, this.activeTab, i)) {
                lockedSlots.add(i);
                continue; // Don't include locked items in the mergable list
            }
            
            class_1799 stack = this.warehouseContainer.method_5438(i);
            if (!stack.method_7960()) {
                items.add(stack.method_7972());
            }
        }

        // Merge identical stacks into max size
        List<class_1799> merged = new ArrayList<>();
        // Each stack fills earlier merged entries before becoming a new one; with max 64, stacks
        // 30, 50, 20 become 64 and 36.
        for (class_1799 stack : items) {
            for (class_1799 m : merged) {
                if (class_1799.method_31577(m, stack)) {
                    int max = m.method_7914();
                    int space = max - m.method_7947();
                    int add = Math.min(stack.method_7947(), space);
                    if (add > 0) {
                        m.method_7933(add);
                        stack.method_7934(add);
                    }
                    if (stack.method_7960()) {
                        break;
                    }
                }
            }
            if (!stack.method_7960()) {
                merged.add(stack);
            }
        }

        // Sort the merged list
        if (mode == SortMode.ALPHABETICAL) {
            merged.sort((a, b) -> a.method_7964().getString().compareToIgnoreCase(b.method_7964().getString()));
        } else if (mode == SortMode.REVERSE_ALPHABETICAL) {
            merged.sort((a, b) -> b.method_7964().getString().compareToIgnoreCase(a.method_7964().getString()));
        } else if (mode == SortMode.MATERIAL) {
            // Orders by registry id string, ignoring case.
            merged.sort((a, b) -> {
                String aId = class_7923.field_41178.method_10221(a.method_7909()).toString();
                String bId = class_7923.field_41178.method_10221(b.method_7909()).toString();
                return aId.compareToIgnoreCase(bId);
            });
        }

        // Pack the merged items into the tab, skipping over any locked slots.
        int mergedIndex = 0;
        // Merged entries never outnumber unlocked slots because merging only reduces the count;
        // leftover unlocked slots are cleared.
        for (int i = 0; i < this.totalWarehouseSlots; ++i) {
            if (!lockedSlots.contains(i)) {
                if (mergedIndex < merged.size()) {
                    this.warehouseContainer.method_5447(i, merged.get(mergedIndex++));
                } else {
                    this.warehouseContainer.method_5447(i, class_1799.field_8037);
                }
            }
        }
        
        // Pushes the new layout right away instead of waiting for the next tick.
        this.method_7623();
    }

    /**
     * Moves inventory stacks into the warehouse only if the same item already appears in the
     * active tab; an empty tab takes nothing.
     */
    public void quickDeposit() {
        if (this.playerInventory.field_7546.method_37908().field_9236) return;
        
        List<class_1799> warehouseTypes = new ArrayList<>();
        for (int i = 0; i < this.totalWarehouseSlots; ++i) {
            class_1799 stack = this.warehouseContainer.method_5438(i);
            if (!stack.method_7960()) {
                // These are the live warehouse stacks, used only to test item matches.
                warehouseTypes.add(stack);
            }
        }
        if (warehouseTypes.isEmpty()) return;
        
        for (int i = 0; i < 36; ++i) { // Player inventory + hotbar
            class_1799 pStack = this.playerInventory.method_5438(i);
            if (!pStack.method_7960()) {
                boolean matches = false;
                for (class_1799 wStack : warehouseTypes) {
                    if (class_1799.method_31577(wStack, pStack)) {
                        matches = true;
                        break;
                    }
                }
                if (matches) {
                    // Any part that does not fit stays in the player's slot.
                    class_1799 remaining = insertIntoWarehouse(pStack);
                    this.playerInventory.method_5447(i, remaining);
                }
            }
        }
        
        if (autoSortEnabled) {
            sortActiveTab(SortMode.ALPHABETICAL);
        }
        this.method_7623();
    }

    /**
     * Tops up partial inventory stacks from unlocked warehouse slots; a stack of 20/64 next to a
     * warehouse stack of 50 pulls 44, leaving 6.
     */
    public void quickRestock() {
        if (this.playerInventory.field_7546.method_37908().field_9236) return;
        
        for (int i = 0; i < 36; ++i) { // Player inventory + hotbar
            class_1799 pStack = this.playerInventory.method_5438(i);
            if (!pStack.method_7960() && pStack.method_7947() < pStack.method_7914()) {
                for (int w = 0; w < this.totalWarehouseSlots; ++w) {
                    if (DatabaseManager.isSlotLocked(targetUuid, this.activeTab, w)) continue;
                    
                    class_1799 wStack = this.warehouseContainer.method_5438(w);
                    if (!wStack.method_7960() && class_1799.method_31577(pStack, wStack)) {
                        int needed = pStack.method_7914() - pStack.method_7947();
                        int toPull = Math.min(needed, wStack.method_7947());
                        pStack.method_7933(toPull);
                        wStack.method_7934(toPull);
                        if (wStack.method_7960()) {
                            // Emptied warehouse stacks are replaced with the empty stack so the
                            // slot reads as empty.
                            this.warehouseContainer.method_5447(w, class_1799.field_8037);
                        }
                        if (pStack.method_7947() >= pStack.method_7914()) {
                            break;
                        }
                    }
                }
            }
        }
        this.method_7623();
    }

    /**
     * Works on a copy and returns what did not fit; it first merges into matching unlocked stacks,
     * then puts all that remains into the first unlocked empty slot.
     */
    private class_1799 insertIntoWarehouse(class_1799 stack) {
        class_1799 copy = stack.method_7972();
        // Try matching
        for (int i = 0; i < this.totalWarehouseSlots; ++i) {
            if (DatabaseManager.isSlotLocked(targetUuid, this.activeTab, i)) continue;
            
            class_1799 wStack = this.warehouseContainer.method_5438(i);
            if (!wStack.method_7960() && class_1799.method_31577(wStack, copy)) {
                int max = wStack.method_7914();
                // With max 64, inserting 40 into a slot holding 50 adds 14 and leaves 26 for later
                // slots.
                int add = Math.min(copy.method_7947(), max - wStack.method_7947());
                if (add > 0) {
                    wStack.method_7933(add);
                    copy.method_7934(add);
                }
                if (copy.method_7960()) return class_1799.field_8037;
            }
        }
        // Try empty
        for (int i = 0; i < this.totalWarehouseSlots; ++i) {
            if (DatabaseManager.isSlotLocked(targetUuid, this.activeTab, i)) continue;
            
            class_1799 wStack = this.warehouseContainer.method_5438(i);
            if (wStack.method_7960()) {
                // The whole remainder goes into one empty slot, so it never spreads across several
                // empty slots.
                this.warehouseContainer.method_5447(i, copy.method_7972());
                return class_1799.field_8037;
            }
        }
        return copy;
    }

    @Override
    public @NotNull class_1799 method_7601(class_1657 player, int slotIndex) {
        class_1799 itemStack = class_1799.field_8037;
        class_1735 slot = this.field_7761.get(slotIndex);

        if (slot != null && slot.method_7681()) {
            class_1799 slotStack = slot.method_7677();
            itemStack = slotStack.method_7972();

            if (slotIndex < this.totalWarehouseSlots) {
                // Warehouse and crafting stacks go to player slots N..N+35; the true flag makes
                // filling start from the hotbar end.
                if (!this.method_7616(slotStack, this.totalWarehouseSlots, this.totalWarehouseSlots + 36, true)) {
                    return class_1799.field_8037;
                }
            } else if (slotIndex >= this.totalWarehouseSlots && slotIndex < this.totalWarehouseSlots + 36) {
                // method_7616 would merge into locked slots, so this goes through the lock-aware insert.
                slotStack.method_7939(insertIntoWarehouse(slotStack).method_7947());
            } 
            // Result slot
            else if (slotIndex == this.totalWarehouseSlots + 36) { 
                if (!this.method_7616(slotStack, this.totalWarehouseSlots, this.totalWarehouseSlots + 36, true)) {
                    return class_1799.field_8037;
                }
                slot.method_7670(slotStack, itemStack);
            }
            else if (slotIndex >= this.totalWarehouseSlots + 37 && slotIndex <= this.totalWarehouseSlots + 45) { 
                if (!this.method_7616(slotStack, this.totalWarehouseSlots, this.totalWarehouseSlots + 36, true)) {
                    return class_1799.field_8037;
                }
            }
            else if (slotIndex == this.totalWarehouseSlots + 46) { // Trash slot
                return class_1799.field_8037;
            }

            // An emptied slot is set to the empty stack; otherwise it is just marked changed.
            if (slotStack.method_7960()) {
                slot.method_48931(class_1799.field_8037);
            } else {
                slot.method_7668();
            }

            // An unchanged count means nothing moved, so returning empty ends the loop.
            if (slotStack.method_7947() == itemStack.method_7947()) {
                return class_1799.field_8037;
            }

            slot.method_7667(player, slotStack);
        }

        return itemStack;
    }

    /**
     * Warehouse slot that refuses both placing and taking while its index is locked for the menu's
     * active tab.
     */
    public static class WarehouseSlot extends class_1735 {
        private final WarehouseMenu menu;
        private final int slotIndex;

        public WarehouseSlot(WarehouseMenu menu, class_1263 container, int index, int x, int y) {
            super(container, index, x, y);
            this.menu = menu;
            this.slotIndex = index;
        }

        @Override
        public boolean method_7680(@NotNull class_1799 stack) {
            // The lock is checked for the tab open at the moment of the call, so switching tabs
            // changes which slots are blocked.
            if (this.menu.targetUuid != null && 
                DatabaseManager.isSlotLocked(this.menu.targetUuid, this.menu.activeTab, this.slotIndex)) {
                return false;
            }
            return super.method_7680(stack);
        }

        @Override
        public boolean method_7674(class_1657 player) {
            if (this.menu.targetUuid != null && 
                DatabaseManager.isSlotLocked(this.menu.targetUuid, this.menu.activeTab, this.slotIndex)) {
                return false;
            }
            return super.method_7674(player);
        }
    }
}
