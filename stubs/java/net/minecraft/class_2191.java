// Stand-in for Minecraft 1.20.1's GameProfileArgumentType (class_2191): a player name, resolved
// against the online players.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;

public class class_2191 implements ArgumentType<String> {
    public static class_2191 method_9329() {
        return new class_2191();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // No selectors such as @a, unlike Minecraft.
        return reader.readUnquotedString();
    }

    public static Collection<GameProfile> method_9330(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        // Online players only; Minecraft looks names up in its profile cache.
        for (class_3222 player : context.getSource().method_9211().method_3760().method_14571()) {
            if (player.method_5820().equalsIgnoreCase(playerName)) {
                return List.of(player.getGameProfile());
            }
        }
        throw new CommandSyntaxException("Unknown player");
    }
}
