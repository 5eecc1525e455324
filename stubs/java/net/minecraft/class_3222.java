// Stand-in for Minecraft 1.20.1's ServerPlayerEntity (class_3222): a player on the server; what it
// is told goes to the server's output.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987 = new class_3244(this);
    private final MinecraftServer server;
    public final boolean operator;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, boolean operator) {
        super(world, profile, null);
        this.server = server;
        this.operator = operator;
    }

    @Override
    public void method_43496(class_2561 message) {
        // Printed by the server here; Minecraft sends it to the client.
        server.tell(method_5820(), message.getString());
    }

    /** Closes the open menu as the server does when the client closes its screen. */
    public void closeHandledScreen() {
        if (field_7512 != null) {
            field_7512.method_7595(this);
            field_7512 = null;
        }
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1724.serverPlayer == this) {
            client.field_1724.field_7512 = null;
            client.method_1507(null);
        }
    }
}
