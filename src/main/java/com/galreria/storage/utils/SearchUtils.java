/*
 * Decides whether an item stack fits a whitespace-separated search query, and every token must
 * match. Plain tokens search the display name and the full registry id. The prefixes @, type:,
 * rarity: and # narrow a token to the namespace, the id or tags, the rarity name, or the
 * description key. Each comparison is a lowercase substring test.
 */
package com.galreria.storage.utils;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

public class SearchUtils {
    
    public static boolean matchesSearch(class_1799 stack, String search) {
        // A null or blank query accepts everything, even an empty stack, because this test comes
        // before the empty check.
        if (search == null || search.trim().isEmpty()) {
            return true;
        }
        if (stack.method_7960()) return false;
        
        String searchLower = search.toLowerCase().trim();
        // The input "  @Mine  Diamond" becomes the tokens "@mine" and "diamond".
        String[] tokens = searchLower.split("\\s+");
        
        // These strings are computed once and then reused by every token in the loop.
        String displayName = stack.method_7964().getString().toLowerCase();
        String regId = class_7923.field_41178.method_10221(stack.method_7909()).toString().toLowerCase();
        String namespace = class_7923.field_41178.method_10221(stack.method_7909()).method_12836().toLowerCase();
        
        for (String token : tokens) {
            if (token.isEmpty()) continue;
            
            if (token.startsWith("@")) {
                // Mod ID search
                String modId = token.substring(1);
                if (!namespace.contains(modId)) {
                    return false;
                }
            } else if (token.startsWith("type:")) {
                // Type/Tag search
                String type = token.substring(5);
                // For "type:ore", an id such as minecraft:iron_ore matches at once, and the
                // stack's tag ids are scanned only on a miss.
                boolean matchesType = regId.contains(type);
                if (!matchesType) {
                    // Check item tags too
                    matchesType = stack.method_40133().anyMatch(tagKey -> 
                        tagKey.comp_327().toString().toLowerCase().contains(type));
                }
                if (!matchesType) {
                    return false;
                }
            } else if (token.startsWith("rarity:")) {
                // Rarity filter
                String rarity = token.substring(7);
                // The value comes from the rarity enum constant's name, so "rarity:rare" passes
                // any constant whose lowercased name contains "rare".
                String itemRarity = stack.method_7932().name().toLowerCase();
                if (!itemRarity.contains(rarity)) {
                    return false;
                }
            } else if (token.startsWith("#")) {
                // Description ID search
                String tooltipText = token.substring(1);
                // The token is tested against the stack's description key, not against tooltip
                // lines.
                String descId = stack.method_7922().toLowerCase();
                if (!descId.contains(tooltipText)) {
                    return false;
                }
            } else {
                // Regular name/ID search
                if (!displayName.contains(token) && !regId.contains(token)) {
                    return false;
                }
            }
        }
        
        // This point is reached only when no token rejected the stack.
        return true;
    }
}
