/* Stand-in for Minecraft's MoveControl (stubs/, not the game): flies or walks straight to a wanted position. */
package net.minecraft.world.entity.ai.control;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    private final Mob mob;
    @Nullable
    private Vec3 wanted;
    private double speed;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    /** setWantedPosition. */
    public void m_6849_(double x, double y, double z, double speed) {
        this.wanted = new Vec3(x, y, z);
        this.speed = speed;
    }

    public void tick() {
        if (wanted == null) return;
        Vec3 to = wanted.subtract(mob.position());
        double dist = to.length();
        double step = Math.min(dist, speed * mob.getAttributeValue(Attributes.f_22279_));
        if (dist < 0.5D || step <= 0) {
            wanted = null;
            return;
        }
        Vec3 move = to.normalize().scale(step);
        // The position is moved directly here, whereas Minecraft's MoveControl sets rotation and
        // forward speed for travel.
        mob.setPos(mob.getX() + move.x, mob.getY() + move.y, mob.getZ() + move.z);
    }
}
