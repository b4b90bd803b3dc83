/*
 * Stand-in for Minecraft's LivingEntity (stubs/, not the game): health, effects with their attribute
 * modifiers, hands and armour, and the hurt and death paths through Forge's events.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private float health;
    private boolean dead;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    /** Read by reflection in MindThrallRide; set by the host's input verb. */
    protected boolean jumping;
    /** yBodyRot, yHeadRot, xxa (strafe input), zza (forward input). */
    public float f_20883_;
    public float f_20885_;
    public float f_20900_;
    public float f_20902_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // --- health ---

    public float getMaxHealth() {
        // The value comes from the type here, so effects cannot raise it, unlike Minecraft, which
        // reads the max health attribute.
        return getType().getMaxHealth();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public void heal(float amount) {
        if (isAlive()) setHealth(health + amount);
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !dead && health > 0.0F;
    }

    /** hurt: LivingHurtEvent first; a cancelled event deals nothing. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (level().isClientSide || !isAlive()) return false;
        // Armour, absorption and the invulnerability time after a hit are skipped in this stub,
        // unlike Minecraft.
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        float dealt = event.getAmount();
        if (dealt <= 0.0F) return false;
        setHealth(health - dealt);
        if (health <= 0.0F) die(source);
        return true;
    }

    /** kill: damage that nothing but an event can stop. */
    @Override
    public void m_6074_() {
        m_6469_(m_269291_().genericKill(), Float.MAX_VALUE);
    }

    protected void die(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        // Only the flag is set: no drops, experience or removal follow, unlike Minecraft.
        dead = true;
    }

    // --- effects ---

    /** addEffect: a new effect, or a stronger or longer one, replaces the old instance. */
    public boolean m_7292_(MobEffectInstance instance) {
        // Every instant effect heals here and is never stored, harmful ones included, unlike
        // Minecraft, where instant damage hurts.
        if (instance.getEffect().isInstantenous()) {
            heal((float) (4 << instance.getAmplifier()));
            return true;
        }
        MobEffectInstance old = effects.get(instance.getEffect());
        // No Forge effect events are posted, and a weaker effect is dropped rather than kept
        // hidden, unlike Minecraft.
        if (old != null && (old.getAmplifier() > instance.getAmplifier()
                || old.getAmplifier() == instance.getAmplifier() && old.getDuration() >= instance.getDuration())) {
            return false;
        }
        effects.put(instance.getEffect(), instance);
        return true;
    }

    /** removeEffect. */
    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    /** removeAllEffects. */
    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    protected void tickEffects() {
        effects.values().removeIf(e -> !e.tick());
    }

    // --- attributes ---

    public void setBaseValue(Attribute attribute, double value) {
        baseValues.put(attribute, value);
    }

    /** Base value, then each active effect's modifier scaled by (amplifier + 1), in Minecraft's operation order. */
    public double getAttributeValue(Attribute attribute) {
        double value = baseValues.getOrDefault(attribute, attribute.getDefaultValue());
        double multiplyBase = 0;
        List<Double> multiplyTotal = new ArrayList<>();
        for (MobEffectInstance inst : effects.values()) {
            AttributeModifier mod = inst.getEffect().getAttributeModifiers().get(attribute);
            if (mod == null) continue;
            double amount = mod.amount() * (inst.getAmplifier() + 1);
            switch (mod.operation()) {
                case ADDITION -> value += amount;
                case MULTIPLY_BASE -> multiplyBase += amount;
                case MULTIPLY_TOTAL -> multiplyTotal.add(amount);
            }
        }
        value *= 1 + multiplyBase;
        for (double m : multiplyTotal) value *= 1 + m;
        // The result is not clamped to the attribute's range, and equipment modifiers are not
        // counted, unlike Minecraft.
        return value;
    }

    public double m_21133_(Attribute attribute) {
        return getAttributeValue(attribute);
    }

    // --- equipment ---

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** setItemInHand. */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /**
     * This does nothing here, unlike Minecraft, which starts the arm swing animation.
     */
    public void swing(InteractionHand hand) {
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    // --- ticking ---

    /** Forge's LivingTickEvent comes first; then the entity tick, effects and AI. */
    @Override
    public void tick() {
        if (!level().isClientSide && MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        if (level().isClientSide || !isAlive()) return;
        tickEffects();
        aiStep();
    }

    protected void aiStep() {
    }
}
