// Stand-in for Minecraft 1.20.1's World (class_1937): blocks, block entities and entities by
// position and UUID; block changes run the old block's onStateReplaced and the new one's
// onBlockAdded as the world does.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public abstract class class_1937 {
    public final boolean field_9236;
    private final Map<class_2338, class_2680> blocks = new LinkedHashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final class_1863 recipeManager;

    protected class_1937(boolean isClient, class_1863 recipeManager) {
        this.field_9236 = isClient;
        this.recipeManager = recipeManager;
    }

    /**
     * No height limit here; outside it Minecraft gives void air.
     */
    public class_2680 getBlockState(class_2338 pos) {
        return blocks.getOrDefault(pos, class_1802.AIR_BLOCK.method_9564());
    }

    /**
     * The flags are ignored: no neighbor updates or client sync, which Minecraft performs by flag.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.method_26204() == class_1802.AIR_BLOCK) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        // Runs on client worlds too; Minecraft calls these two only when not on the client.
        old.method_26204().method_9536(old, this, pos, state, false);
        state.method_26204().method_9615(state, this, pos, old, false);
        method_8321(pos);
        return true;
    }

    /** The block entity at pos, created on demand for a block that has one. */
    public class_2586 method_8321(class_2338 pos) {
        class_2586 existing = blockEntities.get(pos);
        class_2680 state = getBlockState(pos);
        if (existing == null && state.method_26204() instanceof class_2343 provider) {
            existing = provider.method_10123(pos, state);
            if (existing != null) {
                existing.setWorld(this);
                blockEntities.put(pos, existing);
            }
        }
        return existing;
    }

    public void removeBlockEntity(class_2338 pos) {
        blockEntities.remove(pos);
    }

    public Map<class_2338, class_2680> getBlocks() {
        return blocks;
    }

    public boolean method_8649(class_1297 entity) {
        entities.put(entity.method_5667(), entity);
        return true;
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5667());
    }

    public Collection<class_1297> getEntities() {
        return entities.values();
    }

    protected class_1297 entity(UUID uuid) {
        return entities.get(uuid);
    }

    public class_1863 method_8433() {
        return recipeManager;
    }

    public abstract long method_8510();

    public class_5455 method_30349() {
        return class_5455.INSTANCE;
    }
}
