// Stand-in for Minecraft 1.20.1's CraftingInventory (class_1715): a grid that tells its menu of
// every change.
package net.minecraft;

public class class_1715 extends class_1277 {
    private final class_1703 handler;

    public class_1715(class_1703 handler, int width, int height) {
        super(width * height);
        this.handler = handler;
    }

    @Override
    public void method_5431() {
        handler.method_7609(this);
    }
}
