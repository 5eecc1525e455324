package com.galreria.storage.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the last currency balances the server sent, keyed by group name, each with warehouse and
 * inventory amounts and an icon item id. setBalances replaces everything at once, and all access
 * is synchronized on the class.
 */
public class ClientCurrencyCache {
    public static class Entry {
        public final long warehouse;
        public final long inventory;
        public final String iconItem;

        public Entry(long warehouse, long inventory, String iconItem) {
            this.warehouse = warehouse;
            this.inventory = inventory;
            this.iconItem = iconItem;
        }

        public long total() {
            return this.warehouse + this.inventory;
        }
    }

    private static final Map<String, Entry> balances = new HashMap<>();

    public static synchronized void setBalances(Map<String, Entry> newBalances) {
        balances.clear();
        balances.putAll(newBalances);
    }

    /**
     * Returns a copy of the map; the entries themselves have only final fields.
     */
    public static synchronized Map<String, Entry> getBalances() {
        return new HashMap<>(balances);
    }

    /**
     * Returns null for a group the server did not send.
     */
    public static synchronized Entry getBalance(String groupName) {
        return balances.get(groupName);
    }
}
