// Stand-in for Minecraft 1.20.1's Registries (class_7923): the item registry and, by key, the others.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the item and block registries and maps registry keys to them. Loading the class runs
 * class_1802.bootstrap.
 */
public class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>("minecraft:air");
    public static final class_7922<class_2248> BLOCK = new class_7922<>("minecraft:air");
    private static final Map<class_5321<?>, class_2378<?>> BY_KEY = new HashMap<>();

    static {
        BY_KEY.put(class_7924.field_41197, field_41178);
        BY_KEY.put(class_7924.field_41254, BLOCK);
        BY_KEY.put(class_7924.field_41207, new class_2378<>());
        BY_KEY.put(class_7924.field_41255, new class_2378<>());
        class_1802.bootstrap();
    }

    @SuppressWarnings("unchecked")
    public static <T> class_2378<T> byKey(class_5321<class_2378<T>> key) {
        return (class_2378<T>) BY_KEY.get(key);
    }
}
