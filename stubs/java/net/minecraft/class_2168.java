// Stand-in for Minecraft 1.20.1's ServerCommandSource (class_2168): a player (level 4 for an
// operator, 0 otherwise) or the console (level 4).
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    @Override
    public boolean method_9259(int required) {
        return level >= required;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_1297 method_9228() {
        return player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    private String name() {
        return player != null ? player.method_5820() : "console";
    }

    /**
     * broadcastToOps is ignored; Minecraft also relays such feedback to operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        server.tell(name(), feedback.get().getString());
    }

    public void method_9213(class_2561 error) {
        server.tell(name(), "error: " + error.getString());
    }
}
