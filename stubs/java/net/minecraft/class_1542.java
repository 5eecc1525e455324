// Stand-in for Minecraft 1.20.1's ItemEntity (class_1542): a dropped stack.
package net.minecraft;

import java.util.UUID;

public class class_1542 extends class_1297 {
    /**
     * A plain final field; vanilla keeps the stack in the data tracker.
     */
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(world, UUID.randomUUID());
        setPosition(x, y, z);
        this.stack = stack;
    }

    public class_1799 getStack() {
        return stack;
    }

    @Override
    public String method_5820() {
        return "Item " + stack;
    }
}
