// Stand-in for Minecraft 1.20.1's PlayerInventory (class_1661): 36 main slots (0-8 the hotbar),
// 4 armour slots and the offhand. The client player's inventory shares its stacks with its server
// player's.
package net.minecraft;

public class class_1661 extends class_1277 implements class_1275 {
    public final class_1657 field_7546;
    public int selectedSlot;

    public class_1661(class_1657 player) {
        super(41);
        this.field_7546 = player;
    }

    public class_1661(class_1657 player, class_1661 sharedWith) {
        super(sharedWith.stacks);
        this.field_7546 = player;
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("container.inventory");
    }

    /** Adds the stack to matching stacks of the main slots, then to empty ones; returns whether all fit. */
    public boolean method_7394(class_1799 stack) {
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            // Main slots in index order only; vanilla first tries the selected slot and the
            // offhand.
            for (int i = 0; i < 36 && !stack.method_7960(); i++) {
                class_1799 own = stacks.get(i);
                if (pass == 0 && !own.method_7960() && class_1799.method_31577(own, stack)) {
                    int add = Math.min(stack.method_7947(), own.method_7914() - own.method_7947());
                    own.method_7933(add);
                    stack.method_7934(add);
                } else if (pass == 1 && own.method_7960()) {
                    int add = Math.min(stack.method_7947(), stack.method_7914());
                    class_1799 placed = stack.method_7972();
                    placed.method_7939(add);
                    stacks.set(i, placed);
                    stack.method_7934(add);
                }
            }
        }
        return stack.method_7960();
    }
}
