// Stand-in for Minecraft 1.20.1's TagKey (class_6862): a tag's id.
package net.minecraft;

/**
 * Only the id; Minecraft's TagKey also holds its registry key.
 */
public record class_6862(class_2960 comp_327) {
}
