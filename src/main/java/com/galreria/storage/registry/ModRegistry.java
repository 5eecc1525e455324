/*
 * Declares deferred registers for four registries under the galreria namespace and queues the
 * warehouse chest block, its item, its block-entity type and an extended menu type on them. The
 * item and block-entity suppliers call WAREHOUSE_CHEST.get(), so they depend on the block already
 * being registered. init() keeps that order by flushing BLOCKS before ITEMS and BLOCK_ENTITIES.
 */
package com.galreria.storage.registry;

import com.galreria.storage.block.WarehouseChestBlock;
import com.galreria.storage.block.entity.WarehouseChestBlockEntity;
import com.galreria.storage.inventory.WarehouseMenu;

import dev.architectury.registry.menu.MenuRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2591;
import net.minecraft.class_3620;
import net.minecraft.class_3917;
import net.minecraft.class_4970;
import net.minecraft.class_7924;

/**
 * Holds the deferred registers for the "galreria" namespace; each entry is created only when
 * its register is flushed in init().
 */
public class ModRegistry {
    public static final DeferredRegister<class_2248> BLOCKS = DeferredRegister.create("galreria", class_7924.field_41254);
    public static final DeferredRegister<class_1792> ITEMS = DeferredRegister.create("galreria", class_7924.field_41197);
    public static final DeferredRegister<class_2591<?>> BLOCK_ENTITIES = DeferredRegister.create("galreria", class_7924.field_41255);
    public static final DeferredRegister<class_3917<?>> MENUS = DeferredRegister.create("galreria", class_7924.field_41207);

    public static final RegistrySupplier<class_2248> WAREHOUSE_CHEST = BLOCKS.register("warehouse_chest", () -> 
        new WarehouseChestBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15996).method_9632(2.5F).method_22488()));

    /**
     * WAREHOUSE_CHEST.get() sits inside the lambda so the lookup waits until ITEMS is flushed,
     * when the block register has already run.
     */
    public static final RegistrySupplier<class_1792> WAREHOUSE_CHEST_ITEM = ITEMS.register("warehouse_chest", () -> 
        new class_1747(WAREHOUSE_CHEST.get(), new class_1792.class_1793()));

    /**
     * The type is bound to the same chest block, and its instances are built through the
     * WarehouseChestBlockEntity constructor reference.
     */
    public static final RegistrySupplier<class_2591<WarehouseChestBlockEntity>> WAREHOUSE_CHEST_ENTITY = BLOCK_ENTITIES.register("warehouse_chest", () -> 
        class_2591.class_2592.method_20528(WarehouseChestBlockEntity::new, WAREHOUSE_CHEST.get()).method_11034(null));

    /**
     * ofExtended gives a menu type whose factory also receives a buffer sent with the open
     * request, and that buffer is handed straight to WarehouseMenu.
     */
    public static final RegistrySupplier<class_3917<WarehouseMenu>> WAREHOUSE_MENU = MENUS.register("warehouse_menu", () -> 
        MenuRegistry.ofExtended((syncId, inventory, buf) -> new WarehouseMenu(syncId, inventory, buf)));

    /**
     * Call once during mod setup, because nothing above exists in the game registries until these
     * flushes run.
     */
    public static void init() {
        BLOCKS.register();
        ITEMS.register();
        BLOCK_ENTITIES.register();
        MENUS.register();
    }
}
