/* Stand-in for Minecraft's PathNavigation (stubs/, not the game): walks straight toward an entity or a point. */
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    @Nullable
    private Entity targetEntity;
    @Nullable
    private Vec3 targetPos;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo(entity, speed). */
    public boolean m_5624_(Entity entity, double speed) {
        this.targetEntity = entity;
        this.targetPos = null;
        this.speed = speed;
        return true;
    }

    /** moveTo(x, y, z, speed). */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetPos = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public void stop() {
        targetEntity = null;
        targetPos = null;
    }

    /** One step of at most speed x movement speed toward the goal; done within a block of it. */
    public void tick() {
        Vec3 goal = targetEntity != null ? targetEntity.position() : targetPos;
        if (goal == null) return;
        Vec3 to = new Vec3(goal.x - mob.getX(), 0, goal.z - mob.getZ());
        double dist = to.length();
        if (dist < 1.0D) {
            stop();
            return;
        }
        double step = Math.min(dist - 0.5D, speed * mob.getAttributeValue(Attributes.f_22279_));
        if (step <= 0) return;
        Vec3 move = to.normalize().scale(step);
        mob.setPos(mob.getX() + move.x, mob.getY(), mob.getZ() + move.z);
        mob.setYRot((float) (Math.toDegrees(Math.atan2(to.z, to.x)) - 90.0D));
    }
}
