/*
 * Stores, moves and spends items in a per-player warehouse kept by DatabaseManager, where each tab
 * holds columns × rows slots from ModConfig and only tabs below the player's unlocked count are
 * read or written. Slot locks and single-slot reads and writes pass straight through to
 * DatabaseManager, while deposits and the currency operations read whole tabs, skip locked slots
 * and write results back. Currency groups from ModConfig give each item id a value. Spending and
 * splitting apply their changes to copies of the tabs first and save only once every step fits.
 * The item-changing paths then call syncOpenMenusForPlayer, so menus showing that player's
 * warehouse reload from the database.
 */
package com.galreria.storage.api;

import com.galreria.storage.GalreRiaMod;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.inventory.WarehouseMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1277;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Holds no fields; every value comes from the static DatabaseManager and ModConfig calls, so any
 * instance behaves the same.
 */
public class WarehouseAPIImpl implements IWarehouseAPI {

    /**
     * The deposit and currency methods in this class skip locked slots, both when reading value
     * and when placing items.
     */
    @Override
    public void lockSlot(UUID playerUuid, int tabIndex, int slotIndex, String lockReason) {
        DatabaseManager.lockSlot(playerUuid, tabIndex, slotIndex, lockReason);
    }

    @Override
    public void unlockSlot(UUID playerUuid, int tabIndex, int slotIndex) {
        DatabaseManager.unlockSlot(playerUuid, tabIndex, slotIndex);
    }

    @Override
    public boolean isSlotLocked(UUID playerUuid, int tabIndex, int slotIndex) {
        return DatabaseManager.isSlotLocked(playerUuid, tabIndex, slotIndex);
    }

    @Override
    public Map<String, String> getLockedSlots(UUID playerUuid) {
        return DatabaseManager.getLockedSlots(playerUuid);
    }

    /**
     * Moves as much of the caller's stack as fits into the warehouse and reduces that same stack
     * in place. It returns the packed position of the slot that took the last items, or -1.
     */
    @Override
    public int depositItemToWarehouse(class_3222 player, class_1799 stack) {
        if (stack.method_7960())
            return -1;

        UUID uuid = player.method_5667();
        int countBefore = stack.method_7947();
        int unlockedTabs = DatabaseManager.getUnlockedTabs(uuid);
        // Every tab has the same size; for example, 9 columns and 6 rows give 54 slots per tab.
        int totalSlots = ModConfig.get().columns * ModConfig.get().rows;

        // Tabs are handled one at a time: tab 0 gets both the merge pass and the empty-slot pass
        // before tab 1 is looked at, so a free slot in an earlier tab wins over a matching stack
        // in a later tab.
        for (int t = 0; t < unlockedTabs; t++) {
            class_2371<class_1799> items = DatabaseManager.getItems(uuid, t, totalSlots);

            // Stack up first
            for (int s = 0; s < totalSlots; s++) {
                class_1799 wStack = items.get(s);
                // Only non-empty, unlocked slots that method_31577 matches with the incoming stack
                // are merged into.
                if (!wStack.method_7960() && class_1799.method_31577(wStack, stack) && !isSlotLocked(uuid, t, s)) {
                    int max = wStack.method_7914();
                    // add is capped by the room left in the slot; with max 64, 60 already stored
                    // and 10 incoming, add is 4 and 6 stay in the caller's stack.
                    int add = Math.min(stack.method_7947(), max - wStack.method_7947());
                    if (add > 0) {
                        wStack.method_7933(add);
                        stack.method_7934(add);
                        // Each merged slot is saved at once, so a deposit that later runs out of
                        // room still keeps the merges already made.
                        DatabaseManager.setItemInSlot(uuid, t, s, wStack);
                    }
                    if (stack.method_7960()) {
                        syncOpenMenusForPlayer(uuid);
                        // The result packs tab and slot as t * 1000 + s, so tab 2, slot 15 gives
                        // 2015; the two parts split back apart only while a tab has fewer than
                        // 1000 slots.
                        return t * 1000 + s;
                    }
                }
            }

            // Then empty
            for (int s = 0; s < totalSlots; s++) {
                class_1799 wStack = items.get(s);
                if (wStack.method_7960() && !isSlotLocked(uuid, t, s)) {
                    // The whole remainder goes as a copy into the first empty unlocked slot of
                    // this tab, and the caller's count is set to 0.
                    DatabaseManager.setItemInSlot(uuid, t, s, stack.method_7972());
                    stack.method_7939(0);
                    syncOpenMenusForPlayer(uuid);
                    return t * 1000 + s;
                }
            }
        }

        // A partial merge was saved above, so open menus get it before they could save over it.
        if (stack.method_7947() < countBefore)
            syncOpenMenusForPlayer(uuid);
        // -1 covers both an empty input and a stack that did not fully fit; in the second case the
        // caller's stack keeps what is left.
        return -1;
    }

    /**
     * Adds count × value over every unlocked slot whose item id matches a denomination of the
     * group, and returns 0 for an unknown group. With tiers worth 1 and 10, slots holding 30 and 2
     * of them give 50.
     */
    @Override
    public long countCurrency(UUID playerUuid, String groupName) {
        ModConfig.CurrencyGroup group = ModConfig.get().currencyGroups.get(groupName);
        if (group == null)
            return 0;

        int unlockedTabs = DatabaseManager.getUnlockedTabs(playerUuid);
        int totalSlots = ModConfig.get().columns * ModConfig.get().rows;
        long total = 0;

        for (int t = 0; t < unlockedTabs; t++) {
            class_2371<class_1799> items = DatabaseManager.getItems(playerUuid, t, totalSlots);
            for (int s = 0; s < totalSlots; s++) {
                class_1799 stack = items.get(s);
                if (!stack.method_7960() && !isSlotLocked(playerUuid, t, s)) {
                    // The id string from class_7923.field_41178 is compared exactly with each
                    // denomination's item string.
                    String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                    for (ModConfig.CurrencyDenomination denom : group.denominations) {
                        if (denom.item.equals(itemId)) {
                            // The value is a long, so the count is widened before multiplying and
                            // large totals do not overflow int.
                            total += stack.method_7947() * denom.value;
                            // The first matching denomination decides the value, so an item id
                            // listed twice in a group counts once.
                            break;
                        }
                    }
                }
            }
        }

        return total;
    }

    /**
     * Returns true and changes nothing for an amount of 0 or less. It returns false for an unknown
     * group, too little value, change the tiers cannot form, or change that finds no room. The
     * database is written only at the very end, so each false return leaves it unchanged.
     */
    @Override
    public boolean spendCurrency(UUID playerUuid, String groupName, long amount) {
        if (amount <= 0)
            return true;
        ModConfig.CurrencyGroup group = ModConfig.get().currencyGroups.get(groupName);
        if (group == null)
            return false;

        int unlockedTabs = DatabaseManager.getUnlockedTabs(playerUuid);
        int totalSlots = ModConfig.get().columns * ModConfig.get().rows;

        // Remembers where a currency stack sits, a copy of it, and its unit value; totalValue is
        // count × unit value.
        record CurrencySlot(int tab, int slot, class_1799 stack, long value) {
            long totalValue() {
                return stack.method_7947() * value;
            }
        }

        List<CurrencySlot> currencySlots = new ArrayList<>();
        long totalAvailable = 0;

        for (int t = 0; t < unlockedTabs; t++) {
            class_2371<class_1799> items = DatabaseManager.getItems(playerUuid, t, totalSlots);
            for (int s = 0; s < totalSlots; s++) {
                class_1799 stack = items.get(s);
                if (!stack.method_7960() && !isSlotLocked(playerUuid, t, s)) {
                    String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                    for (ModConfig.CurrencyDenomination denom : group.denominations) {
                        if (denom.item.equals(itemId)) {
                            CurrencySlot cs = new CurrencySlot(t, s, stack.method_7972(), denom.value);
                            currencySlots.add(cs);
                            totalAvailable += cs.totalValue();
                            break;
                        }
                    }
                }
            }
        }

        // Because of this check, the passes below can always collect at least the amount.
        if (totalAvailable < amount)
            return false;

        // Sort smallest first
        currencySlots.sort(Comparator.comparingLong(a -> a.value));

        List<CurrencySlot> toRemove = new ArrayList<>();
        Map<CurrencySlot, Integer> partialRemovals = new HashMap<>();
        long remainingCost = amount;

        // 1. Try exact match
        for (CurrencySlot cs : currencySlots) {
            long slotVal = cs.totalValue();
            if (remainingCost >= slotVal) {
                toRemove.add(cs);
                remainingCost -= slotVal;
            } else if (remainingCost > 0) {
                long singleVal = cs.value;
                if (remainingCost % singleVal == 0) {
                    // The count fits in an int here because it is at most the stack's count, which
                    // the next line checks.
                    int neededCount = (int) (remainingCost / singleVal);
                    if (cs.stack.method_7947() >= neededCount) {
                        partialRemovals.put(cs, neededCount);
                        remainingCost = 0;
                        break;
                    }
                }
            }
        }

        // 2. Take just enough from one unused stack to cover the rest
        if (remainingCost > 0) {
            CurrencySlot selectedToBreak = null;
            int countToTake = 0;
            for (CurrencySlot cs : currencySlots) {
                if (toRemove.contains(cs) || partialRemovals.containsKey(cs))
                    continue;
                long singleVal = cs.value;
                int needed = (int) Math.ceil((double) remainingCost / singleVal);
                if (cs.stack.method_7947() >= needed) {
                    selectedToBreak = cs;
                    countToTake = needed;
                    break;
                }
            }
            if (selectedToBreak != null) {
                partialRemovals.put(selectedToBreak, countToTake);
                remainingCost -= (countToTake * selectedToBreak.value);
            } else {
                // Fallback: take whole remaining stacks until the cost is covered
                for (CurrencySlot cs : currencySlots) {
                    if (!toRemove.contains(cs) && !partialRemovals.containsKey(cs)) {
                        toRemove.add(cs);
                        remainingCost -= cs.totalValue();
                        if (remainingCost <= 0)
                            break;
                    }
                }
            }
        }

        // Calc exact change
        long totalCollected = 0;
        for (CurrencySlot cs : toRemove)
            totalCollected += cs.totalValue();
        for (Map.Entry<CurrencySlot, Integer> entry : partialRemovals.entrySet()) {
            totalCollected += entry.getValue() * entry.getKey().value;
        }

        // Change is what was collected minus the cost; in the example, 30 - 25 gives 5.
        long change = totalCollected - amount;
        List<class_1799> changeStacks = new ArrayList<>();

        if (change > 0) {
            List<ModConfig.CurrencyDenomination> sortedDenoms = new ArrayList<>(group.denominations);
            // Change is formed greedily from the highest tier down and cut into stacks no larger
            // than each item's max, so 5 with tiers 10 and 1 becomes five of the 1 item.
            sortedDenoms.sort((a, b) -> Long.compare(b.value, a.value));

            long tempChange = change;
            for (ModConfig.CurrencyDenomination denom : sortedDenoms) {
                long count = tempChange / denom.value;
                if (count > 0) {
                    class_1792 item = class_7923.field_41178
                            .method_10223(new class_2960(denom.item));
                    class_1799 tempStack = new class_1799(item);
                    int maxStack = tempStack.method_7914();
                    while (count > 0) {
                        int currentCount = (int) Math.min(count, maxStack);
                        class_1799 changeStack = tempStack.method_7972();
                        changeStack.method_7939(currentCount);
                        changeStacks.add(changeStack);
                        count -= currentCount;
                    }
                    // tempChange keeps only the value this tier could not cover, which the lower
                    // tiers then work on.
                    tempChange = tempChange % denom.value;
                }
            }
            // The greedy split can leave a remainder: change 5 with tiers 10 and 3 gives 5 / 3 = 1
            // unit and leaves 2, so the spend is refused.
            if (tempChange > 0)
                return false; // Cannot make change exactly
        }

        // Dry run on copies of the stored tabs
        Map<Integer, class_2371<class_1799>> simulatedTabs = new HashMap<>();
        for (int t = 0; t < unlockedTabs; t++) {
            class_2371<class_1799> simulated = class_2371.method_10213(totalSlots, class_1799.field_8037);
            class_2371<class_1799> actual = DatabaseManager.getItems(playerUuid, t, totalSlots);
            for (int s = 0; s < totalSlots; s++) {
                simulated.set(s, actual.get(s).method_7972());
            }
            simulatedTabs.put(t, simulated);
        }

        // Apply removals to simulation
        for (CurrencySlot cs : toRemove) {
            // Whole stacks empty their slot; partial stacks are reduced and their slot is emptied
            // if they reach zero.
            simulatedTabs.get(cs.tab).set(cs.slot, class_1799.field_8037);
        }
        for (Map.Entry<CurrencySlot, Integer> entry : partialRemovals.entrySet()) {
            CurrencySlot cs = entry.getKey();
            class_1799 simStack = simulatedTabs.get(cs.tab).get(cs.slot);
            simStack.method_7934(entry.getValue());
            if (simStack.method_7960()) {
                simulatedTabs.get(cs.tab).set(cs.slot, class_1799.field_8037);
            }
        }

        // Try to place change into simulation
        for (class_1799 changeStack : changeStacks) {
            boolean placed = false;
            for (int t = 0; t < unlockedTabs; t++) {
                class_2371<class_1799> simulated = simulatedTabs.get(t);
                for (int s = 0; s < totalSlots; s++) {
                    class_1799 simStack = simulated.get(s);
                    if (!simStack.method_7960() && class_1799.method_31577(simStack, changeStack)) {
                        if (isSlotLocked(playerUuid, t, s))
                            continue;
                        int max = simStack.method_7914();
                        int add = Math.min(changeStack.method_7947(), max - simStack.method_7947());
                        if (add > 0) {
                            simStack.method_7933(add);
                            changeStack.method_7934(add);
                        }
                        if (changeStack.method_7960()) {
                            placed = true;
                            break;
                        }
                    }
                }
                if (placed)
                    break;
            }
            if (!placed) {
                for (int t = 0; t < unlockedTabs; t++) {
                    class_2371<class_1799> simulated = simulatedTabs.get(t);
                    for (int s = 0; s < totalSlots; s++) {
                        class_1799 simStack = simulated.get(s);
                        if (simStack.method_7960()) {
                            if (isSlotLocked(playerUuid, t, s))
                                continue;
                            simulated.set(s, changeStack.method_7972());
                            changeStack.method_7939(0);
                            placed = true;
                            break;
                        }
                    }
                    if (placed)
                        break;
                }
            }
            // A single change stack with no room aborts the spend before any tab is saved.
            if (!placed)
                return false; // Failed to fit change in warehouse!
        }

        // All checked out on dry-run! Turn it into persistent DB changes!
        for (int t = 0; t < unlockedTabs; t++) {
            class_2371<class_1799> simulated = simulatedTabs.get(t);
            DatabaseManager.saveItems(playerUuid, t, simulated);
        }

        syncOpenMenusForPlayer(playerUuid);
        return true;
    }

    /**
     * Turns the amount into stacks from the highest tier down and places them. It does nothing for
     * an amount of 0 or less or an unknown group. With tiers 100 and 1 and a max of 64, 250
     * becomes one stack of 2 of the 100 item and one stack of 50 of the 1 item.
     */
    @Override
    public void giveCurrency(UUID playerUuid, String groupName, long amount) {
        if (amount <= 0) {
            return;
        }

        ModConfig.CurrencyGroup group = ModConfig.get().currencyGroups.get(groupName);
        if (group == null)
            return;

        int unlockedTabs = DatabaseManager.getUnlockedTabs(playerUuid);
        int totalSlots = ModConfig.get().columns * ModConfig.get().rows;

        List<ModConfig.CurrencyDenomination> sortedDenoms = new ArrayList<>(group.denominations);
        sortedDenoms.sort((a, b) -> Long.compare(b.value, a.value));

        List<class_1799> toDeposit = new ArrayList<>();
        long remaining = amount;
        for (ModConfig.CurrencyDenomination denom : sortedDenoms) {
            long count = remaining / denom.value;
            if (count > 0) {
                class_1792 item = class_7923.field_41178.method_10223(new class_2960(denom.item));
                class_1799 tempStack = new class_1799(item);
                int maxStack = tempStack.method_7914();
                while (count > 0) {
                    int currentCount = (int) Math.min(count, maxStack);
                    class_1799 stack = tempStack.method_7972();
                    stack.method_7939(currentCount);
                    toDeposit.add(stack);
                    count -= currentCount;
                }
                // Later tiers only see the value this tier could not express.
                remaining = remaining % denom.value;
            }
        }

        // Deposit
        Map<Integer, class_2371<class_1799>> tabItems = new HashMap<>();
        Set<Integer> modifiedTabs = new HashSet<>();
        for (int t = 0; t < unlockedTabs; t++) {
            tabItems.put(t, DatabaseManager.getItems(playerUuid, t, totalSlots));
        }

        for (class_1799 stack : toDeposit) {
            for (int t = 0; t < unlockedTabs; t++) {
                class_2371<class_1799> items = tabItems.get(t);
                for (int s = 0; s < totalSlots; s++) {
                    class_1799 wStack = items.get(s);
                    // Merges into matching unlocked stacks across all tabs, up to each slot's max.
                    if (!wStack.method_7960() && class_1799.method_31577(wStack, stack)) {
                        if (isSlotLocked(playerUuid, t, s))
                            continue;
                        int max = wStack.method_7914();
                        int add = Math.min(stack.method_7947(), max - wStack.method_7947());
                        if (add > 0) {
                            wStack.method_7933(add);
                            stack.method_7934(add);
                            modifiedTabs.add(t);
                        }
                    }
                    // This check sits outside the match test, so the scan stops as soon as the
                    // stack is used up.
                    if (stack.method_7960())
                        break;
                }
                if (stack.method_7960())
                    break;
            }
            // What is left goes whole into the first empty unlocked slot across all tabs.
            if (!stack.method_7960()) {
                for (int t = 0; t < unlockedTabs; t++) {
                    class_2371<class_1799> items = tabItems.get(t);
                    for (int s = 0; s < totalSlots; s++) {
                        class_1799 wStack = items.get(s);
                        if (wStack.method_7960()) {
                            if (isSlotLocked(playerUuid, t, s))
                                continue;
                            items.set(s, stack.method_7972());
                            stack.method_7939(0);
                            modifiedTabs.add(t);
                            break;
                        }
                    }
                    if (stack.method_7960())
                        break;
                }
            }
            // Anything that still does not fit is dropped
        }

        for (int t : modifiedTabs) {
            DatabaseManager.saveItems(playerUuid, t, tabItems.get(t));
        }

        syncOpenMenusForPlayer(playerUuid);
    }

    /**
     * COMPACT rewrites a group's unlocked currency as the fewest stacks the greedy tier split
     * gives. Any other direction breaks one unit of a single higher-tier stack into lower tiers.
     */
    @Override
    public void convertCurrency(UUID playerUuid, String groupName, IWarehouseAPI.ConversionDirection direction) {
        if (direction == IWarehouseAPI.ConversionDirection.COMPACT) {
            // Value is counted over the same unlocked, matching slots that the loop below clears,
            // so the amount given back equals what was removed.
            long totalValue = countCurrency(playerUuid, groupName);
            if (totalValue <= 0)
                return;

            ModConfig.CurrencyGroup group = ModConfig.get().currencyGroups.get(groupName);
            if (group == null)
                return;

            int unlockedTabs = DatabaseManager.getUnlockedTabs(playerUuid);
            int totalSlots = ModConfig.get().columns * ModConfig.get().rows;

            // Remove all currency items from database
            for (int t = 0; t < unlockedTabs; t++) {
                class_2371<class_1799> items = DatabaseManager.getItems(playerUuid, t, totalSlots);
                boolean modified = false;
                for (int s = 0; s < totalSlots; s++) {
                    class_1799 stack = items.get(s);
                    if (!stack.method_7960() && !isSlotLocked(playerUuid, t, s)) {
                        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                        boolean isCurrency = false;
                        for (ModConfig.CurrencyDenomination denom : group.denominations) {
                            if (denom.item.equals(itemId)) {
                                isCurrency = true;
                                break;
                            }
                        }
                        if (isCurrency) {
                            items.set(s, class_1799.field_8037);
                            modified = true;
                        }
                    }
                }
                if (modified) {
                    // Each cleared tab is saved before giveCurrency reloads the tabs, so
                    // giveCurrency sees those slots as empty and can place the compacted stacks
                    // there.
                    DatabaseManager.saveItems(playerUuid, t, items);
                }
            }

            // Give back in the tightest tier combos
            giveCurrency(playerUuid, groupName, totalValue);
        } else {
            // SPLIT: break one unit of the first stack that the lower tiers can make up exactly
            // into those tiers, largest first
            ModConfig.CurrencyGroup group = ModConfig.get().currencyGroups.get(groupName);
            if (group == null)
                return;

            int unlockedTabs = DatabaseManager.getUnlockedTabs(playerUuid);
            int totalSlots = ModConfig.get().columns * ModConfig.get().rows;

            // Sort descending by value so each tier is followed by the lower ones
            List<ModConfig.CurrencyDenomination> sortedDenoms = new ArrayList<>(group.denominations);
            sortedDenoms.sort((a, b) -> Long.compare(b.value, a.value));
            if (sortedDenoms.size() < 2)
                return; // No smaller tier to split into

            // Slots are scanned tab by tab; the first slot whose unit splits exactly and whose
            // lower-tier stacks fit ends the method.
            for (int t = 0; t < unlockedTabs; t++) {
                class_2371<class_1799> items = DatabaseManager.getItems(playerUuid, t, totalSlots);
                for (int s = 0; s < totalSlots; s++) {
                    class_1799 stack = items.get(s);
                    if (stack.method_7960() || isSlotLocked(playerUuid, t, s))
                        continue;

                    String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                    // The last, lowest tier is skipped because no tier is smaller than it.
                    for (int i = 0; i < sortedDenoms.size() - 1; i++) {
                        ModConfig.CurrencyDenomination large = sortedDenoms.get(i);
                        if (large.item.equals(itemId)) {
                            // Found a large item! Break 1 unit into the tiers of lower value,
                            // largest first. Example: 800 gives 5 x 150 and 1 x 50. A unit they
                            // cannot make up exactly is left whole, so no value is lost.
                            List<class_1799> toGiveStacks = new ArrayList<>();
                            long toGive = large.value;
                            // toGive keeps the value still unexpressed; every tier below the large
                            // one takes as many whole units as fit, largest first, each cut into
                            // stacks of at most that item's max.
                            for (ModConfig.CurrencyDenomination targetSmaller : sortedDenoms) {
                                if (targetSmaller.value >= large.value)
                                    continue;
                                class_1792 smallerItem = class_7923.field_41178
                                        .method_10223(new class_2960(targetSmaller.item));
                                class_1799 smallStack = new class_1799(smallerItem);
                                int max = smallStack.method_7914();
                                long smallCount = toGive / targetSmaller.value;
                                toGive %= targetSmaller.value;
                                while (smallCount > 0) {
                                    int count = (int) Math.min(smallCount, max);
                                    class_1799 sCopy = smallStack.method_7972();
                                    sCopy.method_7939(count);
                                    toGiveStacks.add(sCopy);
                                    smallCount -= count;
                                }
                            }
                            // A unit the lower tiers cannot express exactly ends the check for
                            // this slot, and the scan moves on to the next slot.
                            if (toGive > 0)
                                break;

                            // Simulate:
                            // 1. Remove 1 unit of large item
                            // 2. Add its value in the lower tiers
                            class_1799 copy = stack.method_7972();
                            copy.method_7934(1);
                            DatabaseManager.setItemInSlot(playerUuid, t, s, copy);

                            // Dry run placement
                            boolean fits = true;
                            // Same dry run as in spendCurrency: every unlocked tab is copied and
                            // the lower-tier stacks are placed only into the copies.
                            Map<Integer, class_2371<class_1799>> simulatedTabs = new HashMap<>();
                            for (int st = 0; st < unlockedTabs; st++) {
                                class_2371<class_1799> simulated = class_2371.method_10213(totalSlots, class_1799.field_8037);
                                class_2371<class_1799> actual = DatabaseManager.getItems(playerUuid, st, totalSlots);
                                for (int ss = 0; ss < totalSlots; ss++) {
                                    simulated.set(ss, actual.get(ss).method_7972());
                                }
                                simulatedTabs.put(st, simulated);
                            }

                            // Placement merges into matching unlocked stacks first, then uses the
                            // first empty unlocked slot; any stack left unplaced marks the split
                            // as not fitting.
                            for (class_1799 giveStack : toGiveStacks) {
                                boolean placed = false;
                                for (int st = 0; st < unlockedTabs; st++) {
                                    class_2371<class_1799> simulated = simulatedTabs.get(st);
                                    for (int ss = 0; ss < totalSlots; ss++) {
                                        class_1799 simStack = simulated.get(ss);
                                        if (!simStack.method_7960() && class_1799.method_31577(simStack, giveStack)) {
                                            if (isSlotLocked(playerUuid, st, ss))
                                                continue;
                                            int maxS = simStack.method_7914();
                                            int add = Math.min(giveStack.method_7947(), maxS - simStack.method_7947());
                                            if (add > 0) {
                                                simStack.method_7933(add);
                                                giveStack.method_7934(add);
                                            }
                                            if (giveStack.method_7960()) {
                                                placed = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (placed)
                                        break;
                                }
                                if (!placed) {
                                    for (int st = 0; st < unlockedTabs; st++) {
                                        class_2371<class_1799> simulated = simulatedTabs.get(st);
                                        for (int ss = 0; ss < totalSlots; ss++) {
                                            class_1799 simStack = simulated.get(ss);
                                            if (simStack.method_7960()) {
                                                if (isSlotLocked(playerUuid, st, ss))
                                                    continue;
                                                simulated.set(ss, giveStack.method_7972());
                                                giveStack.method_7939(0);
                                                placed = true;
                                                break;
                                            }
                                        }
                                        if (placed)
                                            break;
                                    }
                                }
                                if (!placed) {
                                    fits = false;
                                    break;
                                }
                            }

                            // The snapshot already holds the reduced large stack, so saving every
                            // tab from it completes the split in one step.
                            if (fits) {
                                // Apply dry-run into DB
                                for (int st = 0; st < unlockedTabs; st++) {
                                    DatabaseManager.saveItems(playerUuid, st, simulatedTabs.get(st));
                                }
                                syncOpenMenusForPlayer(playerUuid);
                                return; // Split one unit
                            } else {
                                // Rollback if failed
                                DatabaseManager.setItemInSlot(playerUuid, t, s, stack);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public class_1799 getItemInSlot(UUID playerUuid, int tabIndex, int slotIndex) {
        return DatabaseManager.getItemInSlot(playerUuid, tabIndex, slotIndex);
    }

    /**
     * Unlike the lock methods, this write also refreshes open menus.
     */
    @Override
    public void setItemInSlot(UUID playerUuid, int tabIndex, int slotIndex, class_1799 stack) {
        DatabaseManager.setItemInSlot(playerUuid, tabIndex, slotIndex, stack);
        syncOpenMenusForPlayer(playerUuid);
    }

    /**
     * For each player the server lists, refreshes the menu in field_7512 when it shows
     * playerUuid's warehouse, whoever is viewing it, by reloading only that menu's active tab from
     * the database. WarehouseMenu is handled directly, and two other menu classes are matched by
     * their full class name and read through reflection.
     */
    @Override
    public void syncOpenMenusForPlayer(UUID playerUuid) {
        // With no server set, the call does nothing.
        MinecraftServer server = GalreRiaMod.currentServer;
        if (server != null) {
            for (class_3222 player : server.method_3760().method_14571()) {
                if (player.field_7512 != null) {
                    String className = player.field_7512.getClass().getName();

                    if (player.field_7512 instanceof WarehouseMenu menu) {
                        if (menu.targetUuid.equals(playerUuid)) {
                            // The slot count is taken from the menu, not from ModConfig, so the
                            // reload matches the menu's own size.
                            int totalSlots = menu.totalWarehouseSlots;
                            class_2371<class_1799> items = DatabaseManager.getItems(playerUuid, menu.activeTab,
                                    totalSlots);
                            for (int i = 0; i < totalSlots; i++) {
                                menu.method_7611(i).method_7673(items.get(i));
                            }
                            // method_7623 is called once, after all slots have been set.
                            menu.method_7623();
                        }
                    } else if (className.equals("com.rpgauctionhouse.inventory.AuctionHouseMenu")) {
                        // getField finds only public fields, so these menus must expose
                        // targetUuid, activeTab, totalWarehouseSlots and warehouseContainer under
                        // those names. Any failure is printed and skipped, so the other players
                        // are still refreshed.
                        try {
                            java.lang.reflect.Field uuidField = player.field_7512.getClass().getField("targetUuid");
                            UUID targetUuid = (UUID) uuidField.get(player.field_7512);
                            if (playerUuid.equals(targetUuid)) {
                                java.lang.reflect.Field activeTabField = player.field_7512.getClass()
                                        .getField("activeTab");
                                int activeTab = activeTabField.getInt(player.field_7512);

                                java.lang.reflect.Field totalSlotsField = player.field_7512.getClass()
                                        .getField("totalWarehouseSlots");
                                int totalSlots = totalSlotsField.getInt(player.field_7512);

                                java.lang.reflect.Field containerField = player.field_7512.getClass()
                                        .getField("warehouseContainer");
                                class_1277 container = (class_1277) containerField.get(player.field_7512);

                                class_2371<class_1799> items = DatabaseManager.getItems(playerUuid, activeTab,
                                        totalSlots);
                                for (int i = 0; i < totalSlots; i++) {
                                    // Here the items go into the menu's class_1277 container
                                    // through method_5447 rather than through menu slots.
                                    container.method_5447(i, items.get(i));
                                }
                                player.field_7512.method_7623();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (className.equals("com.rpgmarketplace.inventory.MarketplaceShopMenu")) {
                        try {
                            // This menu is matched on ownerUuid instead of targetUuid; the reload
                            // that follows is the same as in the branch above.
                            java.lang.reflect.Field uuidField = player.field_7512.getClass().getField("ownerUuid");
                            UUID ownerUuid = (UUID) uuidField.get(player.field_7512);
                            if (playerUuid.equals(ownerUuid)) {
                                java.lang.reflect.Field activeTabField = player.field_7512.getClass()
                                        .getField("activeTab");
                                int activeTab = activeTabField.getInt(player.field_7512);

                                java.lang.reflect.Field totalSlotsField = player.field_7512.getClass()
                                        .getField("totalWarehouseSlots");
                                int totalSlots = totalSlotsField.getInt(player.field_7512);

                                java.lang.reflect.Field containerField = player.field_7512.getClass()
                                        .getField("warehouseContainer");
                                class_1277 container = (class_1277) containerField.get(player.field_7512);

                                class_2371<class_1799> items = DatabaseManager.getItems(playerUuid, activeTab,
                                        totalSlots);
                                for (int i = 0; i < totalSlots; i++) {
                                    container.method_5447(i, items.get(i));
                                }
                                player.field_7512.method_7623();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
