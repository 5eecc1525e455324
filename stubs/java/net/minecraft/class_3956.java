// Stand-in for Minecraft 1.20.1's RecipeType (class_3956).
package net.minecraft;

public final class class_3956 {
    public static final class_3956 field_17545 = new class_3956();
}
