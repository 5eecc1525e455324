// Stand-in for Minecraft 1.20.1's DynamicRegistryManager (class_5455): passed to recipes, unused here.
package net.minecraft;

public final class class_5455 {
    public static final class_5455 INSTANCE = new class_5455();
}
