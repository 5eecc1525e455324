// Stand-in for Minecraft 1.20.1's CraftingResultSlot (class_1734): nothing goes in; taking the
// result uses one of each ingredient in the grid.
package net.minecraft;

public class class_1734 extends class_1735 {
    private final class_1715 input;

    public class_1734(class_1657 player, class_1715 input, class_1263 result, int index, int x, int y) {
        super(result, index, x, y);
        this.input = input;
    }

    @Override
    public boolean method_7680(class_1799 stack) {
        return false;
    }

    @Override
    public void method_7667(class_1657 player, class_1799 stack) {
        // Ignores recipe remainders such as empty buckets, unlike vanilla.
        for (int i = 0; i < input.method_5439(); i++) {
            if (!input.method_5438(i).method_7960()) {
                input.method_5434(i, 1);
            }
        }
    }
}
