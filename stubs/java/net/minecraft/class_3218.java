// Stand-in for Minecraft 1.20.1's ServerWorld (class_3218).
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private long time;

    public class_3218(MinecraftServer server) {
        super(false, new class_1863());
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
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
