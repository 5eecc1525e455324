/*
 * Client-side Fabric entry point. When the client initializes, it first binds the registered
 * warehouse menu type to a factory that builds a WarehouseScreen from the menu, player inventory
 * and title. It then registers the client packet handlers through ModPacketsClient, so both steps
 * happen once, in that order.
 */
package com.galreria.storage.fabric.client;

import com.galreria.storage.client.ModPacketsClient;
import com.galreria.storage.client.WarehouseScreen;
import com.galreria.storage.inventory.WarehouseMenu;
import com.galreria.storage.registry.ModRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_3929;

public class GalreRiaModFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // 1. Register the custom menu/screen binding for the WarehouseMenu
        class_3929.method_17542(ModRegistry.WAREHOUSE_MENU.get(),
                (WarehouseMenu menu, class_1661 playerInventory, class_2561 title) -> new WarehouseScreen(menu,
                        playerInventory, title));

        // 2. Register the client-side packet handlers
        ModPacketsClient.registerClient();
    }
}
