// Stand-in for Minecraft 1.20.1's HandledScreens (class_3929): the screen registered for each
// menu type, opened when such a menu opens on the client.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3930<M, U> provider) {
        PROVIDERS.put(type, provider);
    }

    @SuppressWarnings("unchecked")
    public static <M extends class_1703> void open(class_310 client, M handler, class_2561 title) {
        class_3930<M, ?> provider = (class_3930<M, ?>) PROVIDERS.get(handler.getType());
        // Unregistered type opens nothing; Minecraft also logs a warning.
        if (provider != null) {
            client.method_1507(provider.create(handler, client.field_1724.method_31548(), title));
        }
    }

    @FunctionalInterface
    public interface class_3930<M extends class_1703, U extends class_437> {
        U create(M handler, class_1661 inventory, class_2561 title);
    }
}
