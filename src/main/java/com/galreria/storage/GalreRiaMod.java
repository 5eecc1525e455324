/*
 * Wires the mod together at startup: init loads config, registers content and packets, then hooks
 * server and player lifecycle events. These hooks open the database with the server's world
 * directory, close it on shutdown, and drop a player's cached data when they leave. The class also
 * exposes a lazily built shared API object, and holds the running server in a static field while
 * the server is up.
 */
package com.galreria.storage;

import com.galreria.storage.api.IWarehouseAPI;
import com.galreria.storage.api.WarehouseAPIImpl;
import com.galreria.storage.command.WarehouseCommands;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.network.ModPackets;
import com.galreria.storage.registry.ModRegistry;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class GalreRiaMod {
    public static final String MOD_ID = "galreria";

    /**
     * Starts null and nothing in this class sets it, so any reader must handle null.
     */
    public static Supplier<Map<String, Map<String, Double>>> averagePriceProvider = null;

    private static IWarehouseAPI apiInstance;

    /**
     * Creates the implementation on the first call and reuses it afterwards; the null check is not
     * synchronized.
     */
    public static IWarehouseAPI getAPI() {
        if (apiInstance == null) {
            apiInstance = new WarehouseAPIImpl();
        }
        return apiInstance;
    }

    public static void init() {
        ModConfig.load();
        ModRegistry.init();
        ModPackets.register();

        LifecycleEvent.SERVER_STARTING.register(server -> { currentServer = server; DatabaseManager.init(server.method_27050(class_5218.field_24188)); });
        LifecycleEvent.SERVER_STOPPING.register(server -> { currentServer = null; DatabaseManager.close(); });
        PlayerEvent.PLAYER_QUIT.register(player -> { DatabaseManager.clearCache(player.method_5667()); });
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) ->
            WarehouseCommands.register(dispatcher)
        );

        System.out.println("[RPG Warehouse Storage] Common Mod initialized.");
    }

    public static MinecraftServer currentServer;
}
