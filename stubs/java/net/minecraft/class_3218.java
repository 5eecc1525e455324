// Stand-in for Minecraft 1.20.1's ServerWorld (class_3218).
package net.minecraft;

import java.util.UUID;

public class class_3218 extends class_1937 {
    private long time;

    public class_3218() {
        super(false, new class_1863());
    }

    public class_1297 method_14190(UUID uuid) {
        return entity(uuid);
    }

    public void tick() {
        time++;
    }

    @Override
    public long method_8510() {
        return time;
    }
}
