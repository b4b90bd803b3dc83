/* Stand-in for Minecraft's ServerLevel (stubs/, not the game). */
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        // Builds a new unmodifiable list on each call, where the game returns its live list of
        // players.
        return entities.stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players();
    }

    @Nullable
    public Entity getEntity(UUID id) {
        return getEntityByUuid(id);
    }

    @Nullable
    public Entity m_8791_(UUID id) {
        return getEntityByUuid(id);
    }

    /** getAllEntities. */
    public Iterable<Entity> m_8583_() {
        return List.copyOf(entities);
    }
}
