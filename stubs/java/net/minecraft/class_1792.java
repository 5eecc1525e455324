// Stand-in for Minecraft 1.20.1's Item (class_1792): stack size, rarity, tags and translation key.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1792 {
    final int maxCount;
    final class_1814 rarity;
    /**
     * Minecraft keeps tags on the item's registry entry, not on the item.
     */
    final List<class_6862> tags = new ArrayList<>();

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.rarity = settings.rarity;
    }

    public String getTranslationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.getPath();
    }

    public static class class_1793 {
        int maxCount = 64;
        class_1814 rarity = class_1814.COMMON;

        public class_1793 maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 rarity(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
