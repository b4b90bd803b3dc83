/*
 * Stand-in for Minecraft's Entity (stubs/, not the game): written from this project's calls. Each
 * member the project calls by SRG name and by plain name (m_20049_ and addTag, f_19797_ and
 * tickCount) is one piece of state.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    /** The flat ground every level stands on. */
    public static final double GROUND_Y = 64.0D;

    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private final Set<String> tags = new LinkedHashSet<>();
    private final CompoundTag persistentData = new CompoundTag();
    private final DamageSources damageSources = new DamageSources();
    private boolean removed;
    private boolean onGround = true;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    /** tickCount; kept equal to f_19797_. */
    public int tickCount;
    public int f_19797_;
    /** yRotO and xRotO: last tick's rotation. */
    public float f_19859_;
    public float f_19860_;
    /** horizontalCollision: never set, the world has no walls. */
    public boolean f_19862_;
    /** hurtMarked. */
    public boolean f_19864_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    // --- identity ---

    public EntityType<?> getType() {
        return type;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** getScoreboardName: the UUID string; players answer their name. */
    public String m_6302_() {
        return m_20149_();
    }

    public Set<String> getTags() {
        return tags;
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean m_20049_(String tag) {
        return addTag(tag);
    }

    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    // --- level and server ---

    public Level level() {
        return level;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    @Nullable
    public MinecraftServer m_20194_() {
        return getServer();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), this, false);
    }

    public DamageSources m_269291_() {
        return damageSources;
    }

    // --- position and rotation ---

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Ground contact comes only from height against GROUND_Y; the game sets it from block
        // collisions.
        this.onGround = y <= GROUND_Y;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void m_6027_(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void m_146922_(float yRot) {
        setYRot(yRot);
    }

    public void m_146926_(float xRot) {
        setXRot(xRot);
    }

    /** Faces the point: yaw 0 looks along +Z, pitch is positive downwards. */
    public void lookAt(Vec3 target) {
        Vec3 eye = getEyePosition(1f);
        double dx = target.x - eye.x;
        double dy = target.y - eye.y;
        double dz = target.z - eye.z;
        // Unlike the game's lookAt, the angles are not wrapped to -180..180 and last tick's
        // rotation fields stay unchanged.
        setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D));
        setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 m_20154_() {
        return getLookAngle();
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition(float partialTicks) {
        // Ignores partialTicks; the game interpolates from last tick's position.
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public Vec3 m_20299_(float partialTicks) {
        return getEyePosition(partialTicks);
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    // --- motion ---

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double mx, double my, double mz) {
        m_20256_(new Vec3(mx, my, mz));
    }

    /** push. */
    public void m_5997_(double mx, double my, double mz) {
        // The game's push also sets hasImpulse; here only the motion changes.
        m_20256_(deltaMovement.add(new Vec3(mx, my, mz)));
    }

    public boolean m_20096_() {
        return onGround;
    }

    /** isInWater: the world holds no fluid. */
    public boolean m_20069_() {
        return false;
    }

    public boolean isNoGravity() {
        // Always false; the game reads a flag that can be set.
        return false;
    }

    /** Applies the motion for one tick: gravity unless flying, friction, and the flat ground. */
    protected void move() {
        if (vehicle != null) {
            setPos(vehicle.x, vehicle.y + vehicle.getBbHeight(), vehicle.z);
            return;
        }
        Vec3 m = deltaMovement;
        if (!isNoGravity() && !onGround) m = m.add(new Vec3(0, -0.08D, 0));
        double ny = y + m.y;
        if (ny <= GROUND_Y && !isNoGravity()) {
            ny = Math.max(ny, Math.min(y, GROUND_Y));
            m = new Vec3(m.x, 0, m.z);
        }
        setPos(x + m.x, ny, z + m.z);
        double friction = onGround ? 0.546D : 0.91D;
        m = new Vec3(m.x * friction, m.y * 0.98D, m.z * friction);
        // Zeros the whole motion below length 0.003; the game's living entities zero each axis
        // below 0.003 on its own.
        deltaMovement = m.length() < 0.003D ? Vec3.ZERO : m;
    }

    // --- riding ---

    public boolean m_20329_(Entity vehicle) {
        // Checks only these two cases; the game also refuses a vehicle that rides this entity,
        // directly or further up, and asks both sides whether riding is allowed.
        if (vehicle == this || this.vehicle == vehicle) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    /** getFirstPassenger. */
    @Nullable
    public Entity m_146895_() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    // --- life ---

    public boolean isAlive() {
        return !removed;
    }

    public boolean m_6084_() {
        return isAlive();
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        stopRiding();
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
    }

    /** kill. */
    public void m_6074_() {
        discard();
    }

    /** hurt: plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public void tick() {
        f_19859_ = yRot;
        f_19860_ = xRot;
        tickCount++;
        // One field in the game; here a write to f_19797_ alone is overwritten next tick from
        // tickCount.
        f_19797_ = tickCount;
        // Every entity moves here, while the game's Entity.tick only runs baseTick and subclasses
        // do their own movement.
        move();
    }

    @Override
    public String toString() {
        return type + " " + uuid;
    }
}
