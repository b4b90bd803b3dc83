/*
 * Gives bound mobs owner-driven behaviour through their vanilla goal selectors. onBound adds
 * follow and sit goals. It then replaces the mob's nearest-target goals with one that accepts only
 * the entity its owner last attacked or was last hurt by. That filter reads MindThrallData on
 * every candidate, so it follows the owner's memory as it changes. SitGoal and FollowOwnerGoal
 * split on MindThrallData.isSitting: sit pins the mob, or steers a flyer to a landing spot, and
 * follow paths toward a distant owner.
 */
package net.elmenia.elmenia.stone;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class MindThrallAi {
    private MindThrallAi() {}

    public static void onBound(LivingEntity le) {
        // Living entities that are not Mobs have no goal selectors, so binding changes nothing
        // more for them.
        if (!(le instanceof Mob mob)) return;
        ensureGoals(mob);
        reviseCombatGoals(mob);
    }

    /**
     * Existing instances are checked first, so binding the same mob again does not stack duplicate
     * goals. Sit at priority 0 takes MOVE from follow at 3 only while the mob sits.
     */
    public static void ensureGoals(Mob mob) {
        // Adds nothing unless an owner is already stored, so the owner must be set before this
        // runs.
        if (mob == null || !MindThrallData.hasOwner(mob)) return;

        boolean hasFollow = mob.f_21345_.m_148105_().stream().anyMatch(w -> w.m_26015_() instanceof FollowOwnerGoal);
        boolean hasSit    = mob.f_21345_.m_148105_().stream().anyMatch(w -> w.m_26015_() instanceof SitGoal);

        if (!hasFollow) mob.f_21345_.m_25352_(3, new FollowOwnerGoal(mob));
        if (!hasSit)    mob.f_21345_.m_25352_(0, new SitGoal(mob));
    }

    public static void reviseCombatGoals(Mob mob) {
        if (mob == null || !(mob.m_9236_() instanceof ServerLevel)) return;

        // Running target goals are stopped before removal so none keeps its current target; then
        // every nearest-target goal goes, including the mob's own defaults.
        mob.f_21346_.m_25386_().forEach(w -> w.m_8041_());
        mob.f_21346_.m_262460_(g -> g instanceof NearestAttackableTargetGoal);

        boolean hasMelee = mob.f_21345_.m_148105_().stream().anyMatch(w -> w.m_26015_() instanceof MeleeAttackGoal);
        // A mob without a melee goal gets no replacement, leaving it with no nearest-target goal
        // at all.
        if (!hasMelee) return;

        // Deferred onto the server's task queue, so alive and owner are checked again when it
        // runs.
        mob.m_20194_().execute(() -> {
            if (!mob.m_6084_() || !MindThrallData.hasOwner(mob)) return;

            // Priority 1, random interval 1, must see the target but need not reach it; only the
            // filter below decides who qualifies.
            mob.f_21346_.m_25352_(
                    1,
                    new NearestAttackableTargetGoal<>(
                            mob,
                            LivingEntity.class,
                            1,
                            true,
                            false,
                            target -> isValidCombatTarget(mob, target)
                    )
            );
        });
    }

    /**
     * Rejects in order: dead target, owner not resolvable, an ally of the owner, a pet tamed by
     * the owner; only then are the two memory slots tried.
     */
    private static boolean isValidCombatTarget(Mob mob, LivingEntity target) {
        if (target == null || !target.m_6084_()) return false;

        ServerPlayer owner = MindThrallData.resolveOwner(mob);
        if (owner == null) return false;

        if (MindThrallData.sameOwnerOrAlly(mob, target)) return false;
        if (target instanceof TamableAnimal tamable && tamable.m_21830_(owner)) return false;

        // The last-attacked slot is tried first, and a miss falls through to the last-hurt-by
        // slot, so either memory can name the target.
        UUID lastAttacked = MindThrallData.lastAttackedId(owner);
        if (matchesCombatMemory(mob, owner, target, lastAttacked, true)) return true;

        UUID lastHurtBy = MindThrallData.lastHurtById(owner);
        return matchesCombatMemory(mob, owner, target, lastHurtBy, false);
    }

    /**
     * A memory whose entity is gone or dead is cleared on the owner. One more than 15 blocks from
     * this mob is only refused for this mob. Ally and tamed matches return false without clearing.
     */
    private static boolean matchesCombatMemory(Mob mob, ServerPlayer owner, LivingEntity target,
                                               UUID memoryId, boolean attackedSlot) {
        if (memoryId == null || !(mob.m_9236_() instanceof ServerLevel level)) return false;

        // The lookup is only in the mob's own level, so a remembered entity elsewhere also counts
        // as gone and its slot is cleared.
        Entity ref = level.m_8791_(memoryId);
        if (ref == null || !ref.m_6084_()) {
            if (attackedSlot) MindThrallData.clearLastAttacked(owner);
            else MindThrallData.clearLastHurtBy(owner);
            return false;
        }

        if (MindThrallData.sameOwnerOrAlly(mob, ref)) return false;
        if (ref instanceof TamableAnimal tamable && tamable.m_21830_(owner)) return false;

        // For example, an enemy 20 blocks from this thrall is refused while the memory stays, so a
        // closer thrall can still pick it up.
        if (ref.m_20270_(mob) > MindStone.THRALL_COMBAT_RANGE) return false;

        // Passes only when the candidate is the remembered entity itself.
        return ref.m_20148_().equals(target.m_20148_());
    }

    public static final class FollowOwnerGoal extends Goal {
        private final Mob mob;
        public FollowOwnerGoal(Mob mob) {
            this.mob = mob;
            // Claiming only MOVE lets SitGoal, which also holds MOVE at priority 0, preempt this
            // goal.
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Starting needs only a stored owner, but continuing needs the owner resolved to a
            // server player.
            return MindThrallData.hasOwner(mob) && !MindThrallData.isSitting(mob);
        }

        @Override
        public boolean m_8045_() {
            ServerPlayer owner = MindThrallData.resolveOwner(mob);
            return owner != null && !MindThrallData.isSitting(mob);
        }

        @Override
        public void m_8037_() {
            ServerPlayer owner = MindThrallData.resolveOwner(mob);
            if (owner == null) return;
            if (owner.m_9236_() != mob.m_9236_()) return;
            // Within 10 blocks nothing is done: at 9.5 blocks the mob stays put, at 12 it moves
            // toward the owner at speed 1.0.
            if (owner.m_20270_(mob) < MindStone.THRALL_FOLLOW_RANGE) return;

            // Pathfinders use their navigation; other mobs get a direct move-control target at the
            // owner's position.
            if (mob instanceof PathfinderMob pm) {
                pm.m_21573_().m_5624_(owner, 1.0);
            } else {
                mob.m_21566_().m_6849_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 1.0);
            }
        }
    }

    /**
     * Runs only while the mob sits, claiming MOVE, LOOK and JUMP at priority 0, so follow and
     * melee can run the rest of the time.
     */
    public static final class SitGoal extends Goal {
        private final Mob mob;
        public SitGoal(Mob mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            return MindThrallData.hasOwner(mob) && MindThrallData.isSitting(mob);
        }

        @Override
        public boolean m_8045_() {
            return MindThrallData.hasOwner(mob) && MindThrallData.isSitting(mob);
        }

        // When the sit ends, a flyer drops its landing spot, so the next sit picks a fresh one
        // under its position at that time.
        @Override
        public void m_8041_() {
            if (mob instanceof FlyingMob) {
                MindThrallData.clearLandTarget(mob);
            }
        }

        @Override
        public boolean m_183429_() {
            // Asks for tick on every game tick rather than on the goal selector's reduced rate.
            return true;
        }

        @Override
        public void m_8037_() {
            if (!MindThrallData.isSitting(mob)) return;

            if (mob instanceof FlyingMob) {
                tickFlyingSit();
                return;
            }

            // Each tick stops every other target and movement goal so nothing moves the mob while
            // it sits.
            mob.f_21346_.m_148105_().forEach(w -> {
                if (!(w.m_26015_() instanceof SitGoal)) w.m_8041_();
            });
            mob.f_21345_.m_148105_().forEach(w -> {
                if (!(w.m_26015_() instanceof SitGoal)) w.m_8041_();
            });

            // Navigating to its own position holds a ground mob in place.
            mob.m_21573_().m_26519_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 1.0);
        }

        private void tickFlyingSit() {
            // The landing spot is stored, so it is computed once per sit and kept until the sit
            // stops.
            Vec3 dest = MindThrallData.landTarget(mob);
            if (dest == null) {
                // WORLD_SURFACE gives the first free block above the highest block at this column.
                BlockPos ground = mob.m_9236_().m_5452_(Heightmap.Types.WORLD_SURFACE, mob.m_20183_());
                // only land on a spot without fluid; the heightmap gives the free block above the top
                if (!mob.m_9236_().m_6425_(ground.m_7495_()).m_76178_()) return;
                // Centres on the block; for a topmost block at y 63 the heightmap gives 64, so
                // dest y is 65.0.
                MindThrallData.setLandTarget(mob, ground.m_123341_() + 0.5, ground.m_123342_() + 1.0, ground.m_123343_() + 0.5);
                dest = MindThrallData.landTarget(mob);
            }
            // Stops if no landing spot was stored after setting one.
            if (dest == null) return;

            double dx = dest.f_82479_ - mob.m_20185_();
            double dy = dest.f_82480_ - mob.m_20186_();
            double dz = dest.f_82481_ - mob.m_20189_();
            double d  = Math.sqrt(dx*dx + dy*dy + dz*dz);

            // Within 0.4 blocks the mob snaps onto the spot, stops and faces straight down.
            if (d < 0.4) {
                mob.m_6027_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
                mob.m_20256_(Vec3.f_82478_);
                mob.m_146926_(90);
                return;
            }

            double speed = 0.5D;
            // Velocity is the unit direction times 0.5; dx 3, dy -4, dz 0 gives d 5 and velocity
            // (0.3, -0.4, 0).
            if (d > 0) mob.m_20334_(dx / d * speed, dy / d * speed, dz / d * speed);

            // Subtracting 90 turns the atan2 angle into entity yaw; for the example above, pitch
            // is atan2(4, 3), about 53 degrees, facing downward.
            float yaw = (float)(Math.atan2(dz, dx) * (180.0D / Math.PI) - 90.0D);
            float pitch = (float)(-Math.atan2(dy, Math.sqrt(dx*dx + dz*dz)) * (180.0D / Math.PI));
            mob.m_146922_(yaw);
            mob.m_146926_(pitch);
        }
    }
}
