/*
 * Defines the operations other code can use on a player's warehouse: locking and unlocking single
 * slots by tab and slot index, depositing a stack, and counting, spending, giving and converting
 * currency within a named group. It also covers reading and writing slot contents and pushing
 * refreshed contents to any open menus.
 */
package com.galreria.storage.api;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

public interface IWarehouseAPI {
    // Slot Locking API
    void lockSlot(UUID playerId, int tabIndex, int slotIndex, String lockReason);
    void unlockSlot(UUID playerId, int tabIndex, int slotIndex);
    boolean isSlotLocked(UUID playerId, int tabIndex, int slotIndex);
    Map<String, String> getLockedSlots(UUID playerId);

    // Deposit API
    int depositItemToWarehouse(class_3222 player, class_1799 itemStack);

    // Currency API
    long countCurrency(UUID playerId, String currencyGroup);
    boolean spendCurrency(UUID playerId, String currencyGroup, long amount);
    void giveCurrency(UUID playerId, String currencyGroup, long amount);
    void convertCurrency(UUID playerId, String currencyGroup, ConversionDirection direction);

    // Inventory API
    class_1799 getItemInSlot(UUID playerId, int tabIndex, int slotIndex);
    void setItemInSlot(UUID playerId, int tabIndex, int slotIndex, class_1799 itemStack);

    // Menu refresh
    void syncOpenMenusForPlayer(UUID playerId);

    /**
     * Passed to convertCurrency to choose which way a group's amounts are converted.
     */
    enum ConversionDirection {
        COMPACT,
        DECOMPACT
    }
}
