/* Stand-in for Minecraft's CommandSourceStack (stubs/, not the game): who runs a command, and whether its output is shown. */
package net.minecraft.commands;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, entity, true);
    }

    public CommandSourceStack m_81324_() {
        return withSuppressedOutput();
    }

    /** getPlayer: null unless a player runs the command. */
    @Nullable
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    /** An error goes to the player that ran the command, unless output is suppressed. */
    public void sendFailure(Component message) {
        if (!silent && entity instanceof ServerPlayer p) p.m_213846_(message);
    }
}
