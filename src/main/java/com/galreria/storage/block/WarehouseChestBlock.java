/*
 * Defines the warehouse chest block, a facing block whose block entity keeps a floating name label
 * above it. On the server, using the block opens the player's warehouse menu once the database
 * reports ready. If the database is not ready or opening throws, the player gets a message
 * instead. Placing the block asks its block entity to spawn the label, and replacing it with a
 * different block removes the label before the parent logic runs.
 */
package com.galreria.storage.block;

import com.galreria.storage.block.entity.WarehouseChestBlockEntity;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.inventory.WarehouseMenu;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class WarehouseChestBlock extends class_2237 {
    public static final class_2753 FACING = class_2741.field_12481;

    public WarehouseChestBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state carries a FACING value, which method_9605 overwrites when the block is
        // placed.
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new WarehouseChestBlockEntity(pos, state);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Only the server side with a real server player opens menus; the client and any other
        // player type fall through to the final return.
        if (!level.field_9236 && player instanceof class_3222 serverPlayer) {
            if (!DatabaseManager.isReady()) {
                serverPlayer.method_43496(class_2561.method_43470("[Warehouse] Database is not ready yet. Please try again."));
                return class_1269.field_5814;
            }

            try {
                WarehouseMenu.open(serverPlayer, serverPlayer.method_5667(), serverPlayer.method_5820());
            } catch (Exception e) {
                serverPlayer.method_43496(class_2561.method_43470("[Warehouse] Error opening warehouse: " + e.getMessage()));
                e.printStackTrace();
                return class_1269.field_5814;
            }
        }
        // Reached on the client, and on the server after a successful open; the client flag is
        // passed in so each side gets its own result.
        return class_1269.method_29236(level.field_9236);
    }

    @Override
    public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean isMoving) {
        super.method_9615(state, level, pos, oldState, isMoving);
        if (!level.field_9236) {
            class_2586 be = level.method_8321(pos);
            if (be instanceof WarehouseChestBlockEntity chestBe) {
                chestBe.spawnHologram();
            }
        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean isMoving) {
        // Comparing blocks rather than states means a change of FACING alone neither removes the
        // label nor calls the parent method.
        if (state.method_26204() != newState.method_26204()) {
            if (!level.field_9236) {
                class_2586 be = level.method_8321(pos);
                if (be instanceof WarehouseChestBlockEntity chestBe) {
                    chestBe.removeHologram();
                }
            }
            super.method_9536(state, level, pos, newState, isMoving);
        }
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Faces the chest opposite to the placing player's horizontal facing, so its front points
        // back at them.
        return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }
}
