package net.elmenia.elmenia.util;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Server command dispatch helpers. */
public final class DcCommands {
    private DcCommands() {}

    /** Runs a command from the server's command source with output suppressed. Null-safe. */
    public static void silent(MinecraftServer server, String command) {
        if (server == null || command == null || command.isBlank()) return;
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSuppressedOutput(), command);
    }

    /** Entity convenience: runs silently from the entity's server source. */
    public static void silent(Entity entity, String command) {
        if (entity == null) return;
        silent(entity.getServer(), command);
    }

    /** ServerPlayer convenience (see entity overload). */
    public static void silent(ServerPlayer player, String command) {
        // The cast selects the Entity overload. Without it this call would resolve to itself and
        // recurse.
        silent((Entity) player, command);
    }

    /** Runs a command as the player, with normal output. */
    public static void loudAs(ServerPlayer player, String command) {
        if (player == null || command == null || command.isBlank()) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }
}
