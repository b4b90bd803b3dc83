/* Stand-in for Minecraft's ServerPlayer (stubs/, not the game): messages are printed, plus game mode, camera and teleport. */
package net.minecraft.server.level;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import host.Out;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** gameMode. */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private Entity camera = this;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level();
    }

    @Override
    public void sendSystemMessage(Component message) {
        super.sendSystemMessage(message);
        Out.line("[chat " + m_6302_() + "] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (!actionBar) {
            sendSystemMessage(message);
            return;
        }
        super.displayClientMessage(message, true);
        Out.line("[actionbar " + m_6302_() + "] " + message.getString());
    }

    /** setGameMode. */
    public boolean m_143403_(GameType type) {
        if (type == gameType) return false;
        setGameType(type);
        return true;
    }

    /** teleportTo another level, moving the player between the levels' lists. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        if (level() != target) {
            ((ServerLevel) level()).removeEntity(this);
            setLevel(target);
            target.addEntity(this);
        }
        teleportTo(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
    }

    public void teleportTo(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        m_8999_(target, x, y, z, yaw, pitch);
    }

    /** setCamera: null means the player. A new camera moves the body to it, in its level; the player's own stays put. */
    public void m_9213_(@Nullable Entity entity) {
        Entity old = camera;
        camera = entity == null ? this : entity;
        if (camera != old) m_8999_((ServerLevel) camera.level(), camera.getX(), camera.getY(), camera.getZ(), getYRot(), getXRot());
    }

    /** The body stays on a living camera entity; sneaking or its death hands the camera back. */
    @Override
    public void tick() {
        if (camera != this && (!camera.isAlive() || m_6144_())) m_9213_(this);
        if (camera != this) m_8999_((ServerLevel) camera.level(), camera.getX(), camera.getY(), camera.getZ(), camera.getYRot(), camera.getXRot());
        super.tick();
    }

    public Entity m_8954_() {
        return camera;
    }
}
