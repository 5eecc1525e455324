/*
 * Sets up the warehouse's client-server messages: it names each channel, registers the server-side
 * handlers for client requests, and builds the outgoing payloads in both directions. Each client
 * request is read off the buffer in the receive callback, then queued as a task that acts only if
 * the player's field_7512 menu is a WarehouseMenu (tab changes also reach two companion menus by
 * name). Most warehouse actions reply with a full snapshot through sendUpdateWarehouse. Every
 * writer here fixes a field order and type sequence that the matching reader must follow exactly.
 */
package com.galreria.storage.network;

import com.galreria.storage.GalreRiaMod;
import com.galreria.storage.inventory.WarehouseMenu;

import dev.architectury.networking.NetworkManager;

import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class ModPackets {

    /**
     * Every id sits in the "galreria" namespace, and sender and receiver must use the same
     * constant. For example, CHANGE_TAB is used both by sendChangeTab and by the handler in
     * register. UPDATE_WAREHOUSE and the SYNC_* ids are only used for sending in this class.
     */
    public static final class_2960 CHANGE_TAB = new class_2960("galreria", "change_tab");
    public static final class_2960 RENAME_TAB = new class_2960("galreria", "rename_tab");
    public static final class_2960 SORT_TAB = new class_2960("galreria", "sort_tab");
    public static final class_2960 QUICK_DEPOSIT = new class_2960("galreria", "quick_deposit");
    public static final class_2960 QUICK_RESTOCK = new class_2960("galreria", "quick_restock");
    public static final class_2960 TOGGLE_AUTO_SORT = new class_2960("galreria", "toggle_auto_sort");
    public static final class_2960 UPDATE_WAREHOUSE = new class_2960("galreria", "update_warehouse");
    public static final class_2960 SYNC_CURRENCY_BALANCES = new class_2960("galreria", "sync_currency_balances");
    public static final class_2960 SYNC_AVERAGE_PRICES = new class_2960("galreria", "sync_average_prices");
    public static final class_2960 CHANGE_THEME = new class_2960("galreria", "change_theme");
    public static final class_2960 SYNC_THEME = new class_2960("galreria", "sync_theme");
    public static final class_2960 SYNC_CONFIG = new class_2960("galreria", "sync_config");

    /**
     * Server-side setup. Each handler is a c2s receiver, so it reacts only to packets sent from
     * the client side through the send* methods below.
     */
    public static void register() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), CHANGE_TAB, (buf, context) -> {
            // Payload fields are read before queue, so the queued task works on plain captured
            // values and not on the buffer.
            int newTab = buf.readInt();
            // The queued task reads and changes the menu on the thread that context.queue hands it
            // to. If the player has switched away from a WarehouseMenu by then, the request does
            // nothing.
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                class_1703 currentMenu = player.field_7512;
                if (currentMenu instanceof WarehouseMenu) {
                    ((WarehouseMenu) currentMenu).changeTabOnServer(newTab);
                    // The full snapshot is resent after the tab change so the client can draw the
                    // items of the newly active tab.
                    sendUpdateWarehouse(player, (WarehouseMenu) currentMenu);
                } else if (player.field_7512 != null) {
                    // Menus of the companion mods are looked up by class name and driven reflectively
                    String className = player.field_7512.getClass().getName();
                    // Comparing exact class-name strings means the companion classes are not
                    // needed at compile time. Any other menu type is ignored.
                    if (className.equals("com.rpgauctionhouse.inventory.AuctionHouseMenu") || className.equals("com.rpgmarketplace.inventory.MarketplaceShopMenu")) {
                        try {
                            // getMethod finds only a public method taking exactly one int. If it
                            // is absent, or the call fails, the exception is printed and the tab
                            // stays as it was. These menus never get an UPDATE_WAREHOUSE reply
                            // from this handler.
                            java.lang.reflect.Method changeTabMethod = player.field_7512.getClass().getMethod("changeTabOnServer", int.class);
                            changeTabMethod.invoke(player.field_7512, newTab);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), RENAME_TAB, (buf, context) -> {
            int tabIndex = buf.readInt();
            // The 32-character limit matches the one sendRenameTab writes with.
            String name = buf.method_10800(32);
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                class_1703 currentMenu = player.field_7512;
                if (currentMenu instanceof WarehouseMenu) {
                    ((WarehouseMenu) currentMenu).renameTabOnServer(tabIndex, name);
                    sendUpdateWarehouse(player, (WarehouseMenu) currentMenu);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), SORT_TAB, (buf, context) -> {
            // The mode arrives as the enum constant's name, as written by sendSortTab.
            String modeStr = buf.method_19772();
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                class_1703 currentMenu = player.field_7512;
                if (currentMenu instanceof WarehouseMenu) {
                    try {
                        // An unknown name makes valueOf throw IllegalArgumentException. That
                        // exception is swallowed, so a bad request leaves the tab unsorted and
                        // sends no snapshot.
                        WarehouseMenu.SortMode mode = WarehouseMenu.SortMode.valueOf(modeStr);
                        ((WarehouseMenu) currentMenu).sortActiveTab(mode);
                        sendUpdateWarehouse(player, (WarehouseMenu) currentMenu);
                    } catch (IllegalArgumentException ignored) {}
                }
            });
        });

        // Quick deposit and quick restock carry no payload, so these handlers read nothing from
        // the buffer.
        NetworkManager.registerReceiver(NetworkManager.c2s(), QUICK_DEPOSIT, (buf, context) -> {
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                class_1703 currentMenu = player.field_7512;
                if (currentMenu instanceof WarehouseMenu) {
                    ((WarehouseMenu) currentMenu).quickDeposit();
                    sendUpdateWarehouse(player, (WarehouseMenu) currentMenu);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), QUICK_RESTOCK, (buf, context) -> {
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                class_1703 currentMenu = player.field_7512;
                if (currentMenu instanceof WarehouseMenu) {
                    ((WarehouseMenu) currentMenu).quickRestock();
                    sendUpdateWarehouse(player, (WarehouseMenu) currentMenu);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), TOGGLE_AUTO_SORT, (buf, context) -> {
            // The boolean is the wanted state, not a toggle, so a repeated packet leaves the
            // setting unchanged.
            boolean enabled = buf.readBoolean();
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                class_1703 currentMenu = player.field_7512;
                if (currentMenu instanceof WarehouseMenu) {
                    ((WarehouseMenu) currentMenu).toggleAutoSortOnServer(enabled);
                    sendUpdateWarehouse(player, (WarehouseMenu) currentMenu);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), CHANGE_THEME, (buf, context) -> {
            String themeName = buf.method_10800(32);
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                class_1703 currentMenu = player.field_7512;
                // Unlike the other warehouse handlers, a theme change sends no warehouse snapshot
                // back.
                if (currentMenu instanceof WarehouseMenu) {
                    ((WarehouseMenu) currentMenu).changeThemeOnServer(themeName);
                }
            });
        });
    }

    /**
     * The snapshot is written in this order: active tab, unlocked tab count, auto-sort flag, 64
     * tab names, target uuid and name, locked-slot pairs, slot count, then the stacks.
     */
    public static void sendUpdateWarehouse(class_3222 player, WarehouseMenu menu) {
        net.minecraft.class_2540 buf = new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer());
        buf.writeInt(menu.activeTab);
        buf.writeInt(menu.unlockedTabs);
        buf.writeBoolean(menu.autoSortEnabled);

        // Exactly 64 names are always written, whatever the value of unlockedTabs. A null name
        // becomes "" so the reader still finds 64 strings. tabNames needs at least 64 entries or
        // this loop throws.
        for (int i = 0; i < 64; i++) {
            String name = menu.tabNames[i];
            buf.method_10814(name != null ? name : "");
        }
        
        buf.method_10797(menu.targetUuid);
        buf.method_10814(menu.targetName);

        // Locked slots are fetched from the database for the target uuid on every snapshot. The
        // size prefix tells the reader how many key/value string pairs follow.
        java.util.Map<String, String> lockedMap = com.galreria.storage.db.DatabaseManager.getLockedSlots(menu.targetUuid);
        buf.writeInt(lockedMap.size());
        for (java.util.Map.Entry<String, String> entry : lockedMap.entrySet()) {
            buf.method_10814(entry.getKey());
            buf.method_10814(entry.getValue());
        }
        
        // Only slots 0 to totalWarehouseSlots-1 of the menu are sent, so the menu's slot list must
        // begin with the warehouse slots. Any slots after them are not included.
        buf.writeInt(menu.totalWarehouseSlots);
        for (int i = 0; i < menu.totalWarehouseSlots; i++) {
            buf.method_10793(menu.field_7761.get(i).method_7677());
        }
        
        NetworkManager.sendToPlayer(player, UPDATE_WAREHOUSE, buf);
    }

    /**
     * The senders from here down to sendToggleAutoSort run on the client and feed the handlers in
     * register.
     */
    public static void sendChangeTab(int tabIndex) {
        net.minecraft.class_2540 buf = new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer());
        buf.writeInt(tabIndex);
        NetworkManager.sendToServer(CHANGE_TAB, buf);
    }

    public static void sendRenameTab(int tabIndex, String newName) {
        net.minecraft.class_2540 buf = new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer());
        buf.writeInt(tabIndex);
        // The 32 limit mirrors the server's read in the RENAME_TAB handler.
        buf.method_10788(newName, 32);
        NetworkManager.sendToServer(RENAME_TAB, buf);
    }

    public static void sendSortTab(WarehouseMenu.SortMode mode) {
        net.minecraft.class_2540 buf = new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer());
        // Sending name() lets the server's valueOf map the text back to the same constant.
        buf.method_10814(mode.name());
        NetworkManager.sendToServer(SORT_TAB, buf);
    }

    public static void sendQuickDeposit() {
        NetworkManager.sendToServer(QUICK_DEPOSIT, new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer()));
    }

    public static void sendQuickRestock() {
        NetworkManager.sendToServer(QUICK_RESTOCK, new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer()));
    }

    public static void sendToggleAutoSort(boolean enabled) {
        net.minecraft.class_2540 buf = new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer());
        buf.writeBoolean(enabled);
        NetworkManager.sendToServer(TOGGLE_AUTO_SORT, buf);
    }
    
    /**
     * For each configured currency group this writes, in order: group name, warehouse balance,
     * inventory balance, and an icon item. The icon is the first denomination's item, or "" when
     * the group is null or has no denominations.
     */
    public static void sendCurrencyBalances(class_3222 player) {
        net.minecraft.class_2540 buf = new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer());
        java.util.Map<String, com.galreria.storage.config.ModConfig.CurrencyGroup> currencyGroups = com.galreria.storage.config.ModConfig.get().currencyGroups;
        buf.writeInt(currencyGroups.size());
        for (String groupName : currencyGroups.keySet()) {
            // The warehouse balance comes from the mod API for the player's uuid, while the
            // inventory side is counted locally below.
            long whBal = GalreRiaMod.getAPI().countCurrency(player.method_5667(), groupName);
            long invBal = countInventoryCurrency(player, groupName);
            buf.method_10814(groupName);
            buf.writeLong(whBal);
            buf.writeLong(invBal);
            
            com.galreria.storage.config.ModConfig.CurrencyGroup group = currencyGroups.get(groupName);
            String iconItem = "";
            if (group != null && !group.denominations.isEmpty()) {
                iconItem = group.denominations.get(0).item;
            }
            buf.method_10814(iconItem);
        }
        NetworkManager.sendToPlayer(player, SYNC_CURRENCY_BALANCES, buf);
    }

    /**
     * Sums count × value over every non-empty inventory slot. Each stack matches at most one
     * denomination, the first one in list order, because of the break. An unknown group gives 0.
     * For example, a stack of 12 items whose denomination value is 5 adds 60.
     */
    private static long countInventoryCurrency(class_3222 player, String groupName) {
        com.galreria.storage.config.ModConfig.CurrencyGroup group = com.galreria.storage.config.ModConfig.get().currencyGroups.get(groupName);
        if (group == null) return 0;
        long total = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7960()) continue;
            // The registry id in its full string form is compared with the config's item strings,
            // so the config must spell ids the same way.
            String itemId = net.minecraft.class_7923.field_41178.method_10221(stack.method_7909()).toString();
            for (com.galreria.storage.config.ModConfig.CurrencyDenomination denom : group.denominations) {
                if (denom.item.equals(itemId)) {
                    // The int count is widened to long by the multiplication with the long value,
                    // and the sum is kept as a long.
                    total += stack.method_7947() * denom.value;
                    break;
                }
            }
        }
        return total;
    }

    public static void sendAveragePrices(class_3222 player) {
        // Nothing is sent when no provider is set or it returns null, so the client keeps whatever
        // prices it last had.
        if (GalreRiaMod.averagePriceProvider == null) return;
        java.util.Map<String, java.util.Map<String, Double>> prices = GalreRiaMod.averagePriceProvider.get();
        if (prices == null) return;

        net.minecraft.class_2540 buf = new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer());
        // Nested layout: outer count, then for each key its string, the inner count, and the inner
        // key/double pairs. For example, {"a": {"x": 1.5}} is written as 1, "a", 1, "x", 1.5.
        buf.writeInt(prices.size());
        for (java.util.Map.Entry<String, java.util.Map<String, Double>> entry : prices.entrySet()) {
            buf.method_10814(entry.getKey());
            java.util.Map<String, Double> innerMap = entry.getValue();
            buf.writeInt(innerMap.size());
            for (java.util.Map.Entry<String, Double> innerEntry : innerMap.entrySet()) {
                buf.method_10814(innerEntry.getKey());
                buf.writeDouble(innerEntry.getValue());
            }
        }
        NetworkManager.sendToPlayer(player, SYNC_AVERAGE_PRICES, buf);
    }

    public static void sendSyncTheme(class_3222 player, String themeName) {
        net.minecraft.class_2540 buf = new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer());
        // The 32 cap matches the cap used by the CHANGE_THEME handler's read.
        buf.method_10788(themeName, 32);
        NetworkManager.sendToPlayer(player, SYNC_THEME, buf);
    }

    /**
     * Client-side request. On the server the CHANGE_THEME handler applies it only while a
     * WarehouseMenu is open.
     */
    public static void sendChangeTheme(String themeName) {
        net.minecraft.class_2540 buf = new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer());
        buf.method_10788(themeName, 32);
        NetworkManager.sendToServer(CHANGE_THEME, buf);
    }

    /**
     * The config fields are written in a fixed order and with fixed types. Adding or reordering a
     * field requires the same change at the same position in the client reader.
     */
    public static void sendConfigSync(class_3222 player) {
        net.minecraft.class_2540 buf = new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer());
        com.galreria.storage.config.ModConfig config = com.galreria.storage.config.ModConfig.get();
        buf.writeInt(config.columns);
        buf.writeInt(config.rows);
        buf.writeInt(config.maxTabs);
        buf.method_10814(config.lockMethod);
        buf.method_10814(config.unlockItem);
        buf.writeBoolean(config.enableCraftingGrid);
        buf.writeBoolean(config.enableTrashSlot);
        buf.writeInt(config.maxSlotStackSize);
        buf.writeBoolean(config.auctionsEnabled);
        buf.writeInt(config.minBidIncrement);
        buf.writeDouble(config.listingFeePerHour);
        buf.writeInt(config.maxMarketplaceListingsPerShop);
        buf.writeInt(config.maxAuctionHouseListings);

        buf.writeBoolean(config.useDefaultCurrencies);
        // Currency groups are written as: group count, then for each group its name, the
        // denomination count, and the item/long value pairs.
        buf.writeInt(config.currencyGroups.size());
        for (java.util.Map.Entry<String, com.galreria.storage.config.ModConfig.CurrencyGroup> entry : config.currencyGroups.entrySet()) {
            buf.method_10814(entry.getKey());
            com.galreria.storage.config.ModConfig.CurrencyGroup group = entry.getValue();
            buf.writeInt(group.denominations.size());
            for (com.galreria.storage.config.ModConfig.CurrencyDenomination denom : group.denominations) {
                buf.method_10814(denom.item);
                buf.writeLong(denom.value);
            }
        }

        NetworkManager.sendToPlayer(player, SYNC_CONFIG, buf);
    }
}
