// Stand-in for Minecraft 1.20.1's ArmorStandEntity (class_1531): its flag byte lives in the data tracker.
package net.minecraft;

import java.util.UUID;

public class class_1531 extends class_1309 {
    public static final class_2940<Byte> field_7107 = new class_2940<>(15, (byte) 0);

    public class_1531(class_1937 world, double x, double y, double z) {
        super(world, UUID.randomUUID());
        setPosition(x, y, z);
    }

    @Override
    public class_1799 method_6047() {
        return class_1799.field_8037;
    }

    @Override
    public String method_5820() {
        return "Armor Stand";
    }

    @Override
    public String toString() {
        return super.toString() + " flags " + method_5841().method_12789(field_7107);
    }
}
