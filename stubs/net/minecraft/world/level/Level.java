/*
 * Stand-in for Minecraft's Level (stubs/, not the game): entities, day time, a random source and
 * sounds. There are no blocks: clips miss, the ground is flat at y 64 and holds no fluid.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import host.Out;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    /** isClientSide: the two names are one value. */
    public final boolean isClientSide;
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Nullable
    public MinecraftServer getServer() {
        // Always null here, even on the server side, where the game's level gives its server.
        return null;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public RandomSource m_213780_() {
        return random;
    }

    /** playSound: printed on the server side. */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        // Only prints the sound id, where the game sends the sound to nearby players.
        if (!isClientSide) Out.line("[sound] " + sound.getLocation());
    }

    // --- entities ---

    public List<Entity> getAllEntities() {
        return entities;
    }

    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** addFreshEntity: Forge's EntityJoinLevelEvent may refuse it. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entity.setLevel(this);
        addEntity(entity);
        return true;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntities(except, box, filter);
    }

    @Nullable
    public Entity getEntityByUuid(UUID id) {
        for (Entity e : entities) {
            if (e.getUUID().equals(id)) return e;
        }
        return null;
    }

    public abstract List<? extends Player> m_6907_();

    // --- terrain ---

    /** getHeightmapPos: the first free block above the flat ground. */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), (int) Entity.GROUND_Y, pos.m_123343_());
    }

    public FluidState m_6425_(BlockPos pos) {
        return FluidState.EMPTY;
    }

    /** clip: no block is ever hit. */
    public BlockHitResult m_45547_(ClipContext context) {
        return new BlockHitResult(context.getTo(), true);
    }
}
