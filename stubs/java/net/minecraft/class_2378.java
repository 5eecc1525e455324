// Stand-in for Minecraft 1.20.1's Registry (class_2378): ids to values and back.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    protected final Map<class_2960, T> byId = new LinkedHashMap<>();
    protected final Map<T, class_2960> ids = new LinkedHashMap<>();

    /**
     * A duplicate id overwrites here; Minecraft's registry throws.
     */
    public <V extends T> V register(class_2960 id, V value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    public T method_10223(class_2960 id) {
        return byId.get(id);
    }
}
