/*
 * Fabric entry point that passes common startup to GalreRiaMod.init() when the mod initializes.
 */
package com.galreria.storage.fabric;

import com.galreria.storage.GalreRiaMod;

import net.fabricmc.api.ModInitializer;

public class GalreRiaModFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        GalreRiaMod.init();
    }
}
