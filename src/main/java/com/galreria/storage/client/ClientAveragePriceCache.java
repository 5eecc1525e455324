package com.galreria.storage.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

/**
 * Holds the last per-item average market prices received from the server, keyed by item id and
 * then by currency group, and turns them into tooltip lines. Writes replace the whole map, and
 * every access is synchronized on the class. Getters hand out copies, so callers can read without
 * holding the lock.
 */
public class ClientAveragePriceCache {
    private static final Map<String, Map<String, Double>> averagePrices = new HashMap<>();

    /**
     * Each inner map is copied, so later changes to the caller's maps do not reach the cache.
     */
    public static synchronized void setAveragePrices(Map<String, Map<String, Double>> prices) {
        averagePrices.clear();
        for (Map.Entry<String, Map<String, Double>> entry : prices.entrySet()) {
            averagePrices.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
    }

    public static synchronized Map<String, Double> getAveragePrices(String itemId) {
        Map<String, Double> prices = averagePrices.get(itemId);
        return prices != null ? new HashMap<>(prices) : null;
    }

    /**
     * A missing item and a missing currency both give 0.0, so a real zero cannot be told apart
     * from no data.
     */
    public static synchronized double getAveragePrice(String itemId, String currencyGroup) {
        Map<String, Double> prices = averagePrices.get(itemId);
        if (prices != null) {
            Double val = prices.get(currencyGroup);
            return val != null ? val : 0.0;
        }
        return 0.0;
    }

    public static void appendAveragePriceTooltip(class_1799 stack, List<class_2561> tooltip) {
        if (stack.method_7960()) return;
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        // Works on the copy returned by getAveragePrices, so the loop below runs without holding
        // the class lock.
        Map<String, Double> prices = getAveragePrices(itemId);
        if (prices == null || prices.isEmpty()) return;

        tooltip.add(class_2561.method_43471("galreria.gui.market_average_prices"));

        for (Map.Entry<String, Double> entry : prices.entrySet()) {
            String currency = entry.getKey();
            double avgEach = entry.getValue();
            // The per-item average is scaled by the stack count; for example, 2.5 per item in a
            // stack of 16 gives 40.0, shown with one decimal.
            double avgStack = avgEach * stack.method_7947();

            tooltip.add(class_2561.method_43469("galreria.gui.market_average_price_currency", currency.toUpperCase()));
            tooltip.add(class_2561.method_43469("galreria.gui.market_average_price_per_item", String.format("%.1f", avgEach)));
            tooltip.add(class_2561.method_43469("galreria.gui.market_average_price_per_stack", stack.method_7947(), String.format("%.1f", avgStack)));
        }
    }
}
