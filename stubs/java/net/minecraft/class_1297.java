// Stand-in for Minecraft 1.20.1's Entity (class_1297): identity, position, name and flags in a world.
package net.minecraft;

import java.util.UUID;

public class class_1297 implements class_2165 {
    protected class_1937 world;
    private final UUID uuid;
    public double x;
    public double y;
    public double z;
    protected class_2350 facing = class_2350.field_11043;
    /**
     * Name, name visibility, invisibility and gravity are plain fields here, while vanilla keeps
     * them in the data tracker.
     */
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean invisible;
    private boolean noGravity;
    private boolean removed;
    private final class_2945 dataTracker = new class_2945();

    public class_1297(class_1937 world, UUID uuid) {
        this.world = world;
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1937 method_37908() {
        return world;
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setFacing(class_2350 facing) {
        this.facing = facing;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Returns the stored facing; vanilla derives the horizontal facing from the entity's yaw.
     */
    public class_2350 method_5735() {
        return facing;
    }

    public String method_5820() {
        return getClass().getSimpleName();
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public class_2945 method_5841() {
        return dataTracker;
    }

    public boolean method_5805() {
        return !removed;
    }

    public void method_31472() {
        removed = true;
        world.removeEntity(this);
    }

    @Override
    public void method_43496(class_2561 message) {
    }

    @Override
    public String toString() {
        String name = customName != null ? " \"" + customName.getString() + "\"" : "";
        return method_5820() + name + " at " + x + " " + y + " " + z
                + (customNameVisible ? " (name shown)" : "") + (invisible ? " (invisible)" : "")
                + (noGravity ? " (no gravity)" : "");
    }
}
