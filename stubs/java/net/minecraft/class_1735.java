// Stand-in for Minecraft 1.20.1's Slot (class_1735): one index of an inventory, placed in a menu.
package net.minecraft;

public class class_1735 {
    public final class_1263 inventory;
    private final int index;
    public int field_7874;
    public final int field_7873;
    public final int field_7872;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() {
        return inventory.method_5438(index);
    }

    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    public void method_7673(class_1799 stack) {
        inventory.method_5447(index, stack);
        method_7668();
    }

    public void method_48931(class_1799 stack) {
        method_7673(stack);
    }

    public void method_7668() {
        inventory.method_5431();
    }

    public boolean method_7680(class_1799 stack) {
        return true;
    }

    public boolean method_7674(class_1657 player) {
        return true;
    }

    public void method_7667(class_1657 player, class_1799 stack) {
        method_7668();
    }

    /**
     * Does nothing; vanilla passes any count difference between the two stacks to the slot's
     * crafted callback.
     */
    public void method_7670(class_1799 newStack, class_1799 originalStack) {
    }

    public class_1799 method_7671(int amount) {
        return inventory.method_5434(index, amount);
    }

    public int getMaxItemCount(class_1799 stack) {
        // Only the item's own limit counts here; vanilla also caps it by the inventory's per-stack
        // maximum.
        return stack.method_7914();
    }

    /** Takes up to amount as a player does, running the take callback. */
    public class_1799 takeStackRange(int amount, class_1657 player) {
        if (!method_7674(player) || !method_7681()) {
            return class_1799.field_8037;
        }
        class_1799 taken = method_7671(Math.min(amount, method_7677().method_7947()));
        if (!taken.method_7960()) {
            method_7667(player, taken);
        }
        return taken;
    }

    /** Puts up to count of the stack into this slot; returns what is left. */
    public class_1799 insertStack(class_1799 stack, int count) {
        if (stack.method_7960() || !method_7680(stack)) {
            return stack;
        }
        class_1799 own = method_7677();
        int room = getMaxItemCount(stack) - (own.method_7960() ? 0 : own.method_7947());
        int move = Math.min(Math.min(count, stack.method_7947()), room);
        if (move <= 0) {
            return stack;
        }
        if (own.method_7960()) {
            class_1799 placed = stack.method_7972();
            placed.method_7939(move);
            method_7673(placed);
        } else if (class_1799.method_31577(own, stack)) {
            own.method_7933(move);
            method_7673(own);
        } else {
            return stack;
        }
        stack.method_7934(move);
        return stack;
    }
}
