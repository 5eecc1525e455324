// Stand-in for Minecraft 1.20.1's RegistryKeys (class_7924): the keys of the registries the mod fills.
package net.minecraft;

public class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = new class_5321<>(new class_2960("item"));
    public static final class_5321<class_2378<class_3917<?>>> field_41207 = new class_5321<>(new class_2960("menu"));
    public static final class_5321<class_2378<class_2248>> field_41254 = new class_5321<>(new class_2960("block"));
    public static final class_5321<class_2378<class_2591<?>>> field_41255 = new class_5321<>(new class_2960("block_entity_type"));
}
