/* Stand-in for Minecraft's Mob (stubs/, not the game): goal and target selectors, a target, navigation and melee. */
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    /** goalSelector and targetSelector. */
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation;
    private final MoveControl moveControl = new MoveControl(this);
    @Nullable
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = createNavigation();
        // Goals are registered on client levels too in this stub, unlike Minecraft, which
        // registers them only off the client.
        registerGoals();
    }

    protected PathNavigation createNavigation() {
        return new PathNavigation(this);
    }

    protected void registerGoals() {
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public MoveControl m_21566_() {
        return moveControl;
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    /** Forge's LivingChangeTargetEvent decides; a cancelled change keeps the old target. */
    public void setTarget(@Nullable LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    public boolean doHurtTarget(Entity victim) {
        // Only the attack damage attribute is dealt here, with no enchantment bonus, knockback or
        // fire, unlike Minecraft.
        return victim.m_6469_(m_269291_().mobAttack(this), (float) getAttributeValue(Attributes.f_22281_));
    }

    @Override
    protected void aiStep() {
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
        moveControl.tick();
    }
}
