// Stand-in for Minecraft 1.20.1's PlayerEntity (class_1657): name, inventory and open menu.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory;
    /** The open menu, or null when none is open. */
    public class_1703 field_7512;

    protected class_1657(class_1937 world, GameProfile profile, class_1661 sharedInventory) {
        super(world, profile.getId());
        this.profile = profile;
        this.inventory = sharedInventory == null ? new class_1661(this) : new class_1661(this, sharedInventory);
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public String method_5820() {
        return profile.getName();
    }

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.method_5438(inventory.selectedSlot);
    }

    /** Drops the stack at the player's feet as an item entity. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        // retainOwnership is ignored; vanilla then records this player as the thrower.
        class_1542 item = new class_1542(world, x, y + 1.3, z, stack.method_7972());
        world.method_8649(item);
        return item;
    }
}
