// Stand-in for Minecraft 1.20.1's RegistryKey (class_5321): names a registry.
package net.minecraft;

/**
 * Holds one id, where Minecraft's RegistryKey pairs a registry id with a value id.
 */
public record class_5321<T>(class_2960 id) {
}
