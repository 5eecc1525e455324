// Stand-in for Minecraft 1.20.1's BlockEntity (class_2586): data kept at a block position.
package net.minecraft;

public class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos;
    }

    public void setWorld(class_1937 world) {
        this.field_11863 = world;
    }

    /**
     * Does nothing here; Minecraft marks the chunk for saving.
     */
    public void method_5431() {
    }

    public void method_11014(class_2487 nbt) {
    }

    protected void method_11007(class_2487 nbt) {
    }

    /** The saved form: position plus what the block entity writes. */
    public class_2487 createNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10569("x", field_11867.method_10263());
        nbt.method_10569("y", field_11867.method_10264());
        nbt.method_10569("z", field_11867.method_10260());
        method_11007(nbt);
        return nbt;
    }
}
