// Stand-in for the Architectury API's DeferredRegister: entries are created and put into their
// registry when register() runs.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public class DeferredRegister<T> {
    private final String modId;
    private final class_2378<T> registry;
    private final List<Entry<? extends T>> entries = new ArrayList<>();

    private DeferredRegister(String modId, class_2378<T> registry) {
        this.modId = modId;
        this.registry = registry;
    }

    public static <T> DeferredRegister<T> create(String modId, class_5321<class_2378<T>> key) {
        return new DeferredRegister<>(modId, class_7923.byKey(key));
    }

    public <R extends T> RegistrySupplier<R> register(String name, Supplier<R> supplier) {
        Entry<R> entry = new Entry<>(new class_2960(modId, name), supplier);
        entries.add(entry);
        return entry;
    }

    /**
     * Calling this again registers only the entries added since, whereas Architectury throws when
     * register() runs twice.
     */
    public void register() {
        for (Entry<? extends T> entry : entries) {
            flush(entry);
        }
    }

    private <R extends T> void flush(Entry<R> entry) {
        if (entry.value == null) {
            entry.value = registry.register(entry.id, entry.supplier.get());
        }
    }

    private static final class Entry<R> implements RegistrySupplier<R> {
        private final class_2960 id;
        private final Supplier<R> supplier;
        private R value;

        Entry(class_2960 id, Supplier<R> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        @Override
        public R get() {
            if (value == null) {
                throw new IllegalStateException(id + " is not registered yet");
            }
            return value;
        }
    }
}
