package com.galreria.storage.client;

import com.galreria.storage.config.ModConfig;
import com.galreria.storage.inventory.WarehouseMenu;
import com.galreria.storage.network.ModPackets;

import dev.architectury.networking.NetworkManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Registers the client-side handlers for the mod's server-to-client packets: currency balances,
 * average prices, warehouse contents, theme and configuration. Each handler decodes the whole
 * buffer at once, in a fixed order and with counts that the sending side must match. It then
 * queues the apply step through the context, so the caches, the open menu and the config change
 * only inside the queued task. Reading fields out of order or skipping one would misalign every
 * later read in that packet.
 */
public class ModPacketsClient {
    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.s2c(), ModPackets.SYNC_CURRENCY_BALANCES, (buf, context) -> {
            // The layout is a count, then for each group its name, warehouse amount, inventory
            // amount and icon item id.
            int size = buf.readInt();
            Map<String, ClientCurrencyCache.Entry> balances = new HashMap<>();
            for (int i = 0; i < size; i++) {
                String group = buf.method_19772();
                long wh = buf.readLong();
                long inv = buf.readLong();
                String iconItem = buf.method_19772();
                balances.put(group, new ClientCurrencyCache.Entry(wh, inv, iconItem));
            }
            context.queue(() -> ClientCurrencyCache.setBalances(balances));
        });

        NetworkManager.registerReceiver(NetworkManager.s2c(), ModPackets.SYNC_AVERAGE_PRICES, (buf, context) -> {
            // Nested layout: an item count, then for each item its id, a currency count and that
            // many pairs of currency name and average.
            int size = buf.readInt();
            Map<String, Map<String, Double>> prices = new HashMap<>();
            for (int i = 0; i < size; i++) {
                String itemId = buf.method_19772();
                int innerSize = buf.readInt();
                Map<String, Double> innerMap = new HashMap<>();
                for (int j = 0; j < innerSize; j++) {
                    String currency = buf.method_19772();
                    double avg = buf.readDouble();
                    innerMap.put(currency, avg);
                }
                prices.put(itemId, innerMap);
            }
            context.queue(() -> ClientAveragePriceCache.setAveragePrices(prices));
        });

        NetworkManager.registerReceiver(NetworkManager.s2c(), ModPackets.UPDATE_WAREHOUSE, (buf, context) -> {
            int activeTab = buf.readInt();
            int unlockedTabs = buf.readInt();
            boolean autoSort = buf.readBoolean();

            // Exactly 64 tab names are read regardless of the configured tab count, so the sender
            // must write 64.
            String[] names = new String[64];
            for (int i = 0; i < 64; i++) {
                names[i] = buf.method_19772();
            }

            // A UUID and a string follow that the client does not use
            buf.method_10790();
            buf.method_19772();

            int lockedSize = buf.readInt();
            Map<String, String> lockedSlots = new HashMap<>();
            for (int i = 0; i < lockedSize; i++) {
                lockedSlots.put(buf.method_19772(), buf.method_19772());
            }

            // The item count comes from the packet, not from the menu's size.
            int size = buf.readInt();
            class_1799[] items = new class_1799[size];
            for (int i = 0; i < size; i++) {
                items[i] = buf.method_10819();
            }

            context.queue(() -> {
                class_746 player = class_310.method_1551().field_1724;
                // The update is dropped if there is no player or the open menu is not a warehouse
                // menu, for example when the menu was closed before the packet arrived.
                if (player != null) {
                    class_1703 openMenu = player.field_7512;
                    if (openMenu instanceof WarehouseMenu menu) {
                        menu.activeTab = activeTab;
                        menu.unlockedTabs = unlockedTabs;
                        menu.autoSortEnabled = autoSort;
                        for (int i = 0; i < 64; i++) {
                            // An empty name shows as a default label; for example, index 2 with an
                            // empty string becomes "Tab 3".
                            menu.tabNames[i] = names[i].isEmpty() ? "Tab " + (i + 1) : names[i];
                        }
                        menu.clientLockedSlots.clear();
                        menu.clientLockedSlots.putAll(lockedSlots);
                        // Each item is written both to the client-side list and to menu slot i,
                        // which assumes the menu has at least size slots and list entries.
                        for (int i = 0; i < size; i++) {
                            menu.clientWarehouseItems.set(i, items[i]);
                            menu.method_7611(i).method_7673(items[i]);
                        }
                    }
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.s2c(), ModPackets.SYNC_THEME, (buf, context) -> {
            // The theme name is read with a 32-character limit and resolved through
            // WarehouseTheme.byName.
            String themeName = buf.method_10800(32);
            context.queue(() -> WarehouseTheme.activeTheme = WarehouseTheme.byName(themeName));
        });

        NetworkManager.registerReceiver(NetworkManager.s2c(), ModPackets.SYNC_CONFIG, (buf, context) -> {
            // Fourteen scalar fields are read in a fixed order that matches the arguments of
            // ModConfig.updateFromSync.
            int columns = buf.readInt();
            int rows = buf.readInt();
            int maxTabs = buf.readInt();
            String lockMethod = buf.method_19772();
            String unlockItem = buf.method_19772();
            boolean enableCraftingGrid = buf.readBoolean();
            boolean enableTrashSlot = buf.readBoolean();
            int maxSlotStackSize = buf.readInt();
            boolean auctionsEnabled = buf.readBoolean();
            int minBidIncrement = buf.readInt();
            double listingFeePerHour = buf.readDouble();
            int maxMarketplaceListingsPerShop = buf.readInt();
            int maxAuctionHouseListings = buf.readInt();
            boolean useDefaultCurrencies = buf.readBoolean();

            // Currency groups follow: a count, then for each group its name, a denomination count
            // and that many pairs of item id and value.
            int groupsSize = buf.readInt();
            Map<String, ModConfig.CurrencyGroup> currencyGroups = new HashMap<>();
            for (int i = 0; i < groupsSize; i++) {
                String groupName = buf.method_19772();
                ModConfig.CurrencyGroup group = new ModConfig.CurrencyGroup();
                int denomSize = buf.readInt();
                for (int j = 0; j < denomSize; j++) {
                    String item = buf.method_19772();
                    long value = buf.readLong();
                    group.denominations.add(new ModConfig.CurrencyDenomination(item, value));
                }
                currencyGroups.put(groupName, group);
            }

            context.queue(() -> ModConfig.updateFromSync(
                columns, rows, maxTabs, lockMethod, unlockItem, enableCraftingGrid, enableTrashSlot, maxSlotStackSize,
                auctionsEnabled, minBidIncrement, listingFeePerHour, maxMarketplaceListingsPerShop,
                maxAuctionHouseListings, useDefaultCurrencies, currencyGroups
            ));
        });
    }
}
