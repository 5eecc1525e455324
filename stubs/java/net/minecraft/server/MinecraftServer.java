// Stand-in for Minecraft 1.20.1's MinecraftServer: a world folder, one world, the online players,
// the command dispatcher and the server's output.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Path;
import java.util.function.BiConsumer;
import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldDir;
    private final class_3324 playerManager = new class_3324();
    private final class_3218 world = new class_3218();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final BiConsumer<String, String> output;

    /** output receives (who is told, what) for every message, feedback and error. */
    public MinecraftServer(Path worldDir, BiConsumer<String, String> output) {
        this.worldDir = worldDir;
        this.output = output;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public Path method_27050(class_5218 path) {
        // The path asked for is ignored and the world folder returned, where Minecraft resolves
        // each save path inside it.
        return worldDir;
    }

    public class_3218 getOverworld() {
        return world;
    }

    public CommandDispatcher<class_2168> getCommandDispatcher() {
        return dispatcher;
    }

    public void tell(String who, String message) {
        output.accept(who, message);
    }

    public class_3222 join(GameProfile profile, boolean operator) {
        class_3222 player = new class_3222(this, world, profile, operator);
        playerManager.method_14571().add(player);
        return player;
    }

    public class_2168 commandSource(class_3222 player) {
        return new class_2168(this, player, player == null || player.operator ? 4 : 0);
    }

    /** Runs a typed command line; a parse or syntax error goes to the source as an error. */
    public int executeCommand(class_2168 source, String line) {
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(net.minecraft.class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    /** One server tick: the world's time, then each open menu's sendContentUpdates. */
    public void tick() {
        world.tick();
        for (class_3222 player : playerManager.method_14571()) {
            if (player.field_7512 != null) {
                player.field_7512.method_7623();
            }
        }
    }
}
