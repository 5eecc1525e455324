// Stand-in for Minecraft 1.20.1's TrackedData (class_2940): a key into an entity's DataTracker.
package net.minecraft;

public record class_2940<T>(int id, T defaultValue) {
}
