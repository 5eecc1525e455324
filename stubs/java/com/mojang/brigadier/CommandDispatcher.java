// Stand-in for Brigadier's CommandDispatcher: the command tree, and running a typed line through
// it: literals match words, arguments parse, nodes the source may not use are unknown to it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace at position " + reader.getCursor() + ": " + input);
                }
                reader.skip();
            }
            node = next(node, reader, source, arguments, input);
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> next(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, String input)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException argumentError = null;
        // The first usable child, in the children map's order, that reads a whole token wins, with
        // no backtracking; Brigadier prefers a matching literal over arguments and parses all
        // remaining branches to keep the best.
        for (CommandNode<S> child : node.getChildren().values()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            if (child.getType() == null) {
                String word = reader.readUnquotedString();
                if (word.equals(child.getName()) && (!reader.canRead() || reader.peek() == ' ')) {
                    return child;
                }
            } else {
                try {
                    arguments.put(child.getName(), child.getType().parse(reader));
                    if (!reader.canRead() || reader.peek() == ' ') {
                        return child;
                    }
                } catch (CommandSyntaxException e) {
                    argumentError = e;
                }
            }
        }
        if (argumentError != null) {
            throw argumentError;
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
