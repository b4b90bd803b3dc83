/*
 * Moves a saddled thrall from its owner's controls while the owner rides it. tickRidden passes the
 * mount to travel only if it is alive, m_9236_().f_46443_ is false, it has an owner and saddle,
 * and its m_146895_ passenger is a Player who owns it. travel copies the rider's rotation onto the
 * mount and adds the vector from riddenInput to the mount's current motion on each call.
 * riddenInput rotates the rider's strafe and forward input into world x/z by yaw. It picks a
 * vertical push by mount kind: FlyingMob, WaterAnimal in water, or other. The rider's jump state
 * comes from a field looked up once by reflection.
 */
package net.elmenia.elmenia.stone;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Drives saddled Mind Stone thralls from the rider. The rider's private
 * "jumping" flag is read through reflection; when it is unavailable, jumping
 * is treated as off.
 */
public final class MindThrallRide {
    /**
     * Looked up once at class load; null when the lookup fails, in which case isJumping always
     * returns false.
     */
    @Nullable
    private static final Field JUMPING = resolveJumpingField();

    private MindThrallRide() {}

    public static void tickRidden(LivingEntity mount) {
        if (mount == null || !mount.m_6084_() || mount.m_9236_().f_46443_) return;
        if (!MindThrallData.hasOwner(mount) || !MindThrallData.hasSaddle(mount)) return;
        Entity passenger = mount.m_146895_();
        if (!(passenger instanceof Player player)) return;
        if (!MindThrallData.isOwnedBy(mount, player)) return;
        travel(mount, player);
    }

    public static void travel(LivingEntity entity, Player player) {
        if (player == null || !entity.m_6084_()) return;
        // A FlyingMob loses any stored land target on each ridden tick.
        if (entity instanceof FlyingMob) MindThrallData.clearLandTarget(entity);

        Vec3 input = riddenInput(player, entity);
        float yaw = player.m_146908_();
        // The mount pitches only half as far as the rider.
        float pitch = player.m_146909_() * 0.5f;
        entity.m_146922_(yaw);
        entity.m_146926_(pitch);
        float bodyYaw = entity.m_146908_();
        // These three fields all take the mount yaw just set, so they agree with it in the same
        // tick.
        entity.f_20883_ = bodyYaw;
        entity.f_19859_ = bodyYaw;
        entity.f_20885_ = bodyYaw;

        if (entity instanceof WaterAnimal || entity instanceof FlyingMob) {
            entity.f_20883_ = entity.m_146908_();
            entity.f_19859_ = entity.f_20883_;
            entity.f_20885_ = entity.f_20883_;
            // Water and flying mounts take the negated half of the rider's f_19860_ as pitch
            // instead, e.g. 30 gives -15.
            float aerialPitch = -player.f_19860_ * 0.5f;
            entity.f_19860_ = aerialPitch;
            entity.m_146926_(aerialPitch);
        }

        // The input is added to existing velocity rather than replacing it, so motion accumulates
        // across ticks.
        entity.m_20256_(entity.m_20184_().m_82549_(input));
        entity.f_19864_ = true;
    }

    private static Vec3 riddenInput(Player player, LivingEntity vehicle) {
        float strafe = player.f_20900_ * 0.5f;
        float forward = player.f_20902_;
        // Backward input is cut to a quarter, e.g. forward -1 becomes -0.25; strafe was already
        // halved.
        if (forward <= 0.0f) forward *= 0.25f;

        // Degrees to radians, then a 2D rotation: at yaw 0, forward 1 gives x 0, z 1; at yaw 90 it
        // gives x -1, z about 0.
        double yawRad = player.f_19859_ * Math.PI / 180.0;
        double sin = Math.sin(yawRad);
        double cos = Math.cos(yawRad);
        double x = strafe * cos - forward * sin;
        double z = strafe * sin + forward * cos;

        boolean jumping = isJumping(player);
        double jump = 0.0;
        boolean waterAnimalInWater = vehicle instanceof WaterAnimal && vehicle.m_20069_();
        if (vehicle instanceof FlyingMob || waterAnimalInWater) {
            // Jumping while f_19860_ is above 40 cancels out to 0. Jumping alone rises 0.035, or
            // 0.07 in water. f_19860_ above 40 without jumping sinks by the same amounts.
            if (jumping && player.f_19860_ > 40.0f) jump = 0.0;
            else if (jumping) jump = waterAnimalInWater ? 0.07 : 0.035;
            else if (player.f_19860_ > 40.0f) jump = waterAnimalInWater ? -0.07 : -0.035;
        } else {
            // Other mounts push 0.58 when m_20096_ is true and jumping, 0.04 when m_20069_ and
            // jumping, 0.09 for wall-climber navigators while f_19862_ is set, else 0.
            if (vehicle.m_20096_() && jumping) {
                jump = 0.58;
            } else if (vehicle.m_20069_() && jumping) {
                jump = 0.04;
            } else if (vehicle instanceof PathfinderMob pathfinder &&
                    pathfinder.m_21573_() instanceof WallClimberNavigation &&
                    vehicle.f_19862_) {
                jump = 0.09;
            }
        }

        // Airborne applies only to mounts that are neither FlyingMob nor a WaterAnimal in water
        // and for which m_20096_ is false.
        boolean airborne = !vehicle.m_20096_() && !(vehicle instanceof FlyingMob) &&
            !(vehicle instanceof WaterAnimal && vehicle.m_20069_());
        // Horizontal scale is 0.03 airborne, 0.08 flying, 0.2 otherwise; full forward on the
        // ground adds 0.2 per call.
        double xSpeed = airborne ? x * 0.03 :
            vehicle instanceof FlyingMob ? x * 0.08 : x * 0.2;
        double zSpeed = airborne ? z * 0.03 :
            vehicle instanceof FlyingMob ? z * 0.08 : z * 0.2;
        return new Vec3(xSpeed, jump, zSpeed);
    }

    private static boolean isJumping(Player player) {
        if (JUMPING == null) return false;
        try {
            return JUMPING.getBoolean(player);
        } catch (IllegalAccessException ignored) {
            // An access failure counts as not jumping.
            return false;
        }
    }

    @Nullable
    private static Field resolveJumpingField() {
        try {
            Field field = LivingEntity.class.getDeclaredField("jumping");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
