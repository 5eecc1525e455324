// Stand-in for Minecraft 1.20.1's ItemStack (class_1799): an item, a count and an optional tag.
package net.minecraft;

import java.util.Objects;
import java.util.stream.Stream;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    private final class_1792 item;
    private int count;
    private class_2487 tag;

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    public int method_7914() {
        return method_7909().maxCount;
    }

    public class_1814 method_7932() {
        // Ignores enchantments here, which raise rarity in Minecraft.
        return method_7909().rarity;
    }

    public String method_7922() {
        return method_7909().getTranslationKey();
    }

    public class_2561 method_7964() {
        // No custom name from the tag's display data, unlike Minecraft.
        return class_2561.method_43471(method_7922());
    }

    public Stream<class_6862> method_40133() {
        return method_7909().tags.stream();
    }

    public class_2487 getTag() {
        return tag;
    }

    public void setTag(class_2487 tag) {
        this.tag = tag;
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.tag = tag == null ? null : class_2522.method_10718(tag.toString());
        return copy;
    }

    /** Same item and same tag. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        // Compares tags as text, so the same entries added in another order differ; Minecraft's
        // compound equality ignores order.
        return a.method_7909() == b.method_7909() && Objects.equals(String.valueOf(a.tag), String.valueOf(b.tag));
    }

    public class_2487 method_7953(class_2487 nbt) {
        nbt.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        nbt.method_10567("Count", (byte) method_7947());
        if (tag != null) {
            // Stores this tag itself, where Minecraft stores a copy.
            nbt.method_10566("tag", tag);
        }
        return nbt;
    }

    public static class_1799 method_7915(class_2487 nbt) {
        class_1792 item = class_7923.field_41178.method_10223(new class_2960(nbt.method_10558("id")));
        class_1799 stack = new class_1799(item, nbt.method_10571("Count"));
        if (nbt.method_10545("tag")) {
            stack.tag = nbt.method_10562("tag");
        }
        return stack.method_7960() ? field_8037 : stack;
    }

    @Override
    public String toString() {
        return method_7947() + " " + class_7923.field_41178.method_10221(method_7909());
    }
}
