/*
 * Base for the host-driven tests. Before each test it deletes the config file, reloads the config,
 * clears the price provider and starts a host on a new temporary world with Steve as operator;
 * after each test it stops the host. Helpers run host lines and turn stacks into short strings.
 */
package com.galreria.storage;

import com.galreria.example.ExampleHost;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.inventory.WarehouseMenu;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the mod as the example host does: entry points, then a server on a new world. */
abstract class HostTest {
    static final Path CONFIG = Path.of("config", "rpg_warehouse_storage.json");
    @TempDir
    Path world;
    ExampleHost host;
    class_3222 steve;

    @BeforeEach
    void startHost() throws Exception {
        // Deleted so no test sees a config written by an earlier one.
        Files.deleteIfExists(CONFIG);
        ModConfig.load();
        // Price lines install a provider, so it is cleared here.
        GalreRiaMod.averagePriceProvider = null;
        // With echo false nothing goes to the console; printed lines come back from run instead.
        host = new ExampleHost(world, "Steve", false);
        steve = host.acting;
    }

    @AfterEach
    void stopHost() {
        host.stop();
    }

    /**
     * Joins what each line printed, in order.
     */
    List<String> run(String... lines) throws Exception {
        List<String> told = new ArrayList<>();
        for (String line : lines) {
            told.addAll(host.run(line));
        }
        return told;
    }

    UUID uuid() {
        return steve.method_5667();
    }

    WarehouseMenu menu() {
        return (WarehouseMenu) steve.field_7512;
    }

    static class_1799 stack(String id, int count) {
        return new class_1799(class_7923.field_41178.method_10223(new class_2960(id)), count);
    }

    /**
     * Formats a stack as its count and id, such as 10 minecraft:emerald, or as empty.
     */
    static String id(class_1799 stack) {
        return stack.method_7960() ? "empty" : stack.method_7947() + " " + class_7923.field_41178.method_10221(stack.method_7909());
    }
}
