/* Stand-in for Brigadier's CommandDispatcher (stubs/, not the library): parses a line down the node tree and runs it. */
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, args);
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(new CommandContext<>(source, args));
    }

    /** Depth first: the first child whose whole remaining line parses wins. */
    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) {
        if (!reader.canRead()) return node.getCommand();
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        // Children are tried in insertion order, and a failing child, literal or argument, falls
        // through to the next; Brigadier tries only the literal child when the word names one.
        for (CommandNode<S> child : node.getChildren()) {
            reader.setCursor(start);
            if (!child.canUse(source)) continue;
            Map<String, Object> tried = new HashMap<>(args);
            try {
                if (child.isLiteral()) {
                    if (!reader.readWord().equals(child.getName())) continue;
                } else {
                    tried.put(child.getName(), child.getType().parse(reader));
                }
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') continue;
            Command<S> found = parse(child, reader, source, tried);
            if (found != null) {
                args.putAll(tried);
                return found;
            }
        }
        return null;
    }
}
