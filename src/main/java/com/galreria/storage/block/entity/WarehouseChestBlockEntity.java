/*
 * Keeps one floating text label per warehouse chest, made from an armor stand placed just above
 * the block's centre. The block calls spawnHologram after placement and removeHologram before the
 * block is replaced, and both act only on the server. The stand's UUID is saved to and read from
 * the block entity's data. After a reload, spawnHologram can therefore find the stand it made
 * earlier and skip making another.
 */
package com.galreria.storage.block.entity;

import com.galreria.storage.registry.ModRegistry;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public class WarehouseChestBlockEntity extends class_2586 {
    private UUID hologramUuid;

    public WarehouseChestBlockEntity(class_2338 pos, class_2680 state) {
        super(ModRegistry.WAREHOUSE_CHEST_ENTITY.get(), pos, state);
    }

    public void spawnHologram() {
        if (field_11863 == null || field_11863.field_9236) return;
        class_3218 serverLevel = (class_3218) field_11863;

        // A remembered stand that still exists and is alive counts as the label, so repeated calls
        // spawn at most one.
        if (this.hologramUuid != null) {
            class_1297 existing = serverLevel.method_14190(this.hologramUuid);
            if (existing != null && existing.method_5805()) {
                return;
            }
        }

        double x = field_11867.method_10263() + 0.5;
        double y = field_11867.method_10264() + 0.9;
        double z = field_11867.method_10260() + 0.5;

        class_1531 armorStand = new class_1531(serverLevel, x, y, z);
        armorStand.method_5665(class_2561.method_43471("galreria.hologram.warehouse"));
        armorStand.method_5880(true);
        armorStand.method_5648(true);
        armorStand.method_5875(true);

        setArmorStandFlag(armorStand, 1 << 0, true);
        setArmorStandFlag(armorStand, 1 << 4, true);

        // The UUID is stored, and the block entity marked changed, only when the world accepts the
        // spawned stand.
        if (serverLevel.method_8649(armorStand)) {
            this.hologramUuid = armorStand.method_5667();
            this.method_5431();
        }
    }

    /**
     * Reads the stand's flag byte, ORs the bit in or masks it out, and writes it back; for
     * example, starting at 0, setting 1 and then 16 leaves 17.
     */
    private void setArmorStandFlag(class_1531 stand, int flag, boolean val) {
        byte b = stand.method_5841().method_12789(class_1531.field_7107);
        if (val) b |= (byte) flag;
        else b &= (byte) ~flag;
        stand.method_5841().method_12778(class_1531.field_7107, b);
    }

    public void removeHologram() {
        if (field_11863 == null || field_11863.field_9236) return;
        if (hologramUuid == null) return;
        class_3218 serverLevel = (class_3218) field_11863;
        class_1297 existing = serverLevel.method_14190(this.hologramUuid);
        if (existing != null) {
            existing.method_31472();
        }
        // The UUID is dropped even when the stand is already gone, so a later spawn starts fresh.
        this.hologramUuid = null;
        this.method_5431();
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        if (tag.method_25928("HologramUUID")) {
            this.hologramUuid = tag.method_25926("HologramUUID");
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        if (this.hologramUuid != null) {
            tag.method_25927("HologramUUID", this.hologramUuid);
        }
    }
}
