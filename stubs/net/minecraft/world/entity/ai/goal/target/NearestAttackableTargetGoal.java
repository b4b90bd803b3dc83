/* Stand-in for Minecraft's NearestAttackableTargetGoal (stubs/, not the game): picks the nearest matching living entity. */
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    /**
     * The range is fixed in this stub, while Minecraft takes it from the mob's follow range
     * attribute.
     */
    private static final double FOLLOW_RANGE = 16.0D;

    private final Mob mob;
    private final Class<T> targetType;
    private final int randomInterval;
    @Nullable
    private final Predicate<LivingEntity> selector;
    @Nullable
    private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * mustSee and mustReach are ignored in this stub, so unseen or unreachable targets can be
     * picked, unlike Minecraft.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.selector = selector;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && mob.m_9236_().m_213780_().m_188503_(randomInterval) != 0) return false;
        found = null;
        double best = FOLLOW_RANGE * FOLLOW_RANGE;
        for (Entity e : mob.m_9236_().m_6249_(mob, mob.getBoundingBox().inflate(FOLLOW_RANGE), targetType::isInstance)) {
            LivingEntity le = (LivingEntity) e;
            if (!canAttack(le)) continue;
            double d = mob.m_20280_(le);
            if (d < best) {
                best = d;
                found = le;
            }
        }
        return found != null;
    }

    private boolean canAttack(LivingEntity e) {
        if (e == mob || !e.isAlive()) return false;
        if (e instanceof Player p && (p.m_5833_() || p.m_7500_())) return false;
        return selector == null || selector.test(e);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.getTarget();
        return target != null && canAttack(target) && mob.m_20280_(target) <= FOLLOW_RANGE * FOLLOW_RANGE;
    }

    @Override
    public void m_8056_() {
        mob.setTarget(found);
    }

    @Override
    public void m_8041_() {
        mob.setTarget(null);
    }
}
