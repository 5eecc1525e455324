// Stand-in for Minecraft 1.20.1's BlockItem (class_1747): an item that places its block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    public class_2248 getBlock() {
        return block;
    }

    @Override
    public String getTranslationKey() {
        return block.getTranslationKey();
    }

    /** Places the block as a player does: its placement state, then the world's block change. */
    public boolean place(class_1750 context) {
        class_2680 state = block.method_9605(context);
        if (state == null || !context.world.method_8652(context.pos, state, 11)) {
            return false;
        }
        // Always takes one item, even in creative, unlike Minecraft.
        context.stack.method_7934(1);
        return true;
    }
}
