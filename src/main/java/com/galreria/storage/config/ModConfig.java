/*
 * Holds the mod's settings as one shared instance that Gson reads from and writes to a
 * pretty-printed JSON file in the config directory. get() calls load() on first use. load() parses
 * the file and falls back to defaults when the file is missing, empty or unreadable. It then runs
 * validate(), which resets or clamps bad values and fills in the default currency denominations.
 * save() writes the current instance back, while updateFromSync() copies caller-supplied values
 * straight into the shared instance's fields.
 */
package com.galreria.storage.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModConfig {

    /**
     * Non-static fields map to JSON keys of the same name. Keys missing from the file keep the
     * initializer defaults, because Gson builds the object through the no-argument constructor.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * This is a relative path, so it resolves against the process working directory.
     */
    private static final File CONFIG_FILE = new File("config", "rpg_warehouse_storage.json");

    /**
     * These defaults are also what validate() falls back to. Out-of-range columns (1–15), rows
     * (1–9) and maxTabs (1–64) are reset to these values, not clamped.
     */
    public int columns = 9;
    public int rows = 6;
    public int maxTabs = 10;
    public String lockMethod = "COMMAND"; // COMMAND, ITEM, NPC
    public String unlockItem = "minecraft:diamond";
    public boolean enableCraftingGrid = true;
    public boolean enableTrashSlot = false;

    /**
     * Only powers of two from 64 to 8192 pass validate(); any other value, for example 100, resets
     * to 64.
     */
    public int maxSlotStackSize = 64;

    // --- Auction Configuration ---
    public boolean auctionsEnabled = true;
    public int minBidIncrement = 5; // player-submitted bids must be at least this much higher than current bid
    public double listingFeePerHour = 1.0; // Fee per hour for listings
    public int maxMarketplaceListingsPerShop = 4; // Max marketplace listing slots per shop (1–64)
    /**
     * validate() only clamps this from below, at 1; there is no upper cap.
     */
    public int maxAuctionHouseListings = 5; // Max concurrent Auction House listings

    /**
     * Null until the first get() or load(), and replaced by a new object on each load().
     */
    private static ModConfig instance;

    /**
     * The first call reads or creates the file. Later calls return the same object until load()
     * runs again.
     */
    public static ModConfig get() {
        if (instance == null) {
            load();
        }
        return instance;
    }

    /**
     * Writes into the existing shared instance, so anyone holding the object from get() sees the
     * new values. validate() is not run, and the currencyGroups map is stored by reference.
     */
    public static void updateFromSync(int columns, int rows, int maxTabs, String lockMethod, String unlockItem,
            boolean enableCraftingGrid, boolean enableTrashSlot, int maxSlotStackSize, boolean auctionsEnabled,
            int minBidIncrement, double listingFeePerHour, int maxMarketplaceListingsPerShop,
            int maxAuctionHouseListings, boolean useDefaultCurrencies, Map<String, CurrencyGroup> currencyGroups) {
        ModConfig config = get();
        config.columns = columns;
        config.rows = rows;
        config.maxTabs = maxTabs;
        config.lockMethod = lockMethod;
        config.unlockItem = unlockItem;
        config.enableCraftingGrid = enableCraftingGrid;
        config.enableTrashSlot = enableTrashSlot;
        config.maxSlotStackSize = maxSlotStackSize;
        config.auctionsEnabled = auctionsEnabled;
        config.minBidIncrement = minBidIncrement;
        config.listingFeePerHour = listingFeePerHour;
        config.maxMarketplaceListingsPerShop = maxMarketplaceListingsPerShop;
        config.maxAuctionHouseListings = maxAuctionHouseListings;
        config.useDefaultCurrencies = useDefaultCurrencies;
        config.currencyGroups = currencyGroups;
    }

    public static void load() {
        // The directory is created first so that save() can open its writer inside it.
        if (!CONFIG_FILE.getParentFile().exists()) {
            CONFIG_FILE.getParentFile().mkdirs();
        }
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                // Gson yields null for an empty file, which falls through to the defaults below.
                instance = GSON.fromJson(reader, ModConfig.class);
                if (instance != null) {
                    instance.validate();
                    return;
                }
            } catch (Exception e) {
                // Config is somehow broken or incomplete, but we must NOT overwrite it on disk
                // automatically.
                // Just log the error and use defaults in memory.
                System.err.println(
                        "[RPG Warehouse Storage] Failed to load config, using default values in memory (file NOT overwritten): "
                                + e.getMessage());
            }
        }

        // If file doesn't exist, was empty, or we got an exception, start with default instance.
        instance = new ModConfig();
        // Defaults are validated too, which is what adds the default currency groups when
        // useDefaultCurrencies is true.
        instance.validate();

        // ONLY save if the file literally does not exist so the user has a template.
        if (!CONFIG_FILE.exists()) {
            // An existing but empty or broken file is never rewritten here; only the in-memory
            // defaults are used.
            save();
        }
    }

    public static void save() {
        // If save() runs before any load(), the fresh instance has skipped validate(), so its
        // currencyGroups map is written empty.
        if (instance == null)
            instance = new ModConfig();
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            // An IOException is only logged, so callers get no sign that the write failed.
            GSON.toJson(instance, writer);
        } catch (IOException e) {
            System.err.println("[RPG Warehouse Storage] Failed to save config: " + e.getMessage());
        }
    }

    /**
     * One currency item and its worth. The no-argument constructor lets Gson create instances
     * while reading the file.
     */
    public static class CurrencyDenomination {
        public String item;
        public long value;

        public CurrencyDenomination() {
        }

        public CurrencyDenomination(String item, long value) {
            this.item = item;
            this.value = value;
        }
    }

    /**
     * Keyed by its id in currencyGroups. The list keeps the file's order, and missing defaults are
     * appended at the end.
     */
    public static class CurrencyGroup {
        public List<CurrencyDenomination> denominations = new ArrayList<>();
    }

    public boolean useDefaultCurrencies = true;
    public Map<String, CurrencyGroup> currencyGroups = new HashMap<>();

    /**
     * Repairs fields in place. Layout values reset to their defaults, auction values clamp to
     * their bounds, and null values are replaced. For example, rows = 12 becomes 6,
     * minBidIncrement = 0 becomes 1, and 20000 becomes 10240.
     */
    private void validate() {
        if (columns < 1 || columns > 15)
            columns = 9;
        if (rows < 1 || rows > 9)
            rows = 6;
        if (maxTabs < 1 || maxTabs > 64)
            maxTabs = 10;
        if (lockMethod == null
                || (!lockMethod.equals("COMMAND") && !lockMethod.equals("ITEM") && !lockMethod.equals("NPC"))) {
            lockMethod = "COMMAND";
        }
        if (unlockItem == null)
            unlockItem = "minecraft:diamond";

        // Ensure slot size is valid
        int[] validSizes = { 64, 128, 256, 512, 1024, 2048, 4096, 8192 };
        boolean valid = false;
        for (int s : validSizes)
            if (maxSlotStackSize == s)
                valid = true;
        if (!valid)
            maxSlotStackSize = 64;

        // Auction sanity checks
        if (minBidIncrement < 1)
            minBidIncrement = 1;
        if (minBidIncrement > 10240)
            minBidIncrement = 10240; // upper sanity cap
        if (listingFeePerHour < 0)
            listingFeePerHour = 0.0;
        if (maxMarketplaceListingsPerShop < 1)
            maxMarketplaceListingsPerShop = 1;
        if (maxMarketplaceListingsPerShop > 64)
            maxMarketplaceListingsPerShop = 64;
        if (maxAuctionHouseListings < 1)
            maxAuctionHouseListings = 1;

        if (currencyGroups == null) {
            currencyGroups = new HashMap<>();
        }

        // When this flag is true, groups c, m and e are created if absent, and their listed items
        // are added or reset to these values. Other items and groups stay as loaded. When it is
        // false, the map is left untouched.
        if (useDefaultCurrencies) {
            // Within group c, one diamond counts as 100 and one netherite ingot as 800, against 1
            // for an emerald or copper ingot.
            CurrencyGroup cGroup = currencyGroups.computeIfAbsent("c", k -> new CurrencyGroup());
            ensureDenomination(cGroup, "minecraft:emerald", 1);
            ensureDenomination(cGroup, "minecraft:copper_ingot", 1);
            ensureDenomination(cGroup, "minecraft:iron_ingot", 10);
            ensureDenomination(cGroup, "minecraft:gold_ingot", 50);
            ensureDenomination(cGroup, "minecraft:diamond", 100);
            ensureDenomination(cGroup, "minecraft:netherite_scrap", 150);
            ensureDenomination(cGroup, "minecraft:netherite_ingot", 800);

            CurrencyGroup mGroup = currencyGroups.computeIfAbsent("m", k -> new CurrencyGroup());
            ensureDenomination(mGroup, "minecraft:lapis_lazuli", 10);

            CurrencyGroup eGroup = currencyGroups.computeIfAbsent("e", k -> new CurrencyGroup());
            ensureDenomination(eGroup, "minecraft:redstone", 10);
        }
    }

    /**
     * Only the first entry whose item id matches gets the value, and then the method returns. A
     * later duplicate entry for the same item keeps its own value. If nothing matches, the default
     * is appended.
     */
    private void ensureDenomination(CurrencyGroup group, String itemId, long value) {
        for (CurrencyDenomination denom : group.denominations) {
            if (itemId.equals(denom.item)) {
                denom.value = value; // Overrides user's custom value with default
                return;
            }
        }
        group.denominations.add(new CurrencyDenomination(itemId, value));
    }
}
