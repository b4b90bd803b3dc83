/*
 * Palladium ability that, on its first tick, reads three configurable integers and passes them to
 * MindDominate.cast. The constructor sets defaults of range 24, self-damage 2 and XP cost 50. The
 * same values are repeated as fallbacks when a property comes back null.
 */
package net.elmenia.elmenia.palladium.ability;

import net.elmenia.elmenia.stone.MindDominate;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.icon.ItemIcon;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

/**
 * Palladium wiring for Mind Stone dominate.
 */
public class MindDominateAbility extends Ability {

    public static final PalladiumProperty<Integer> RANGE = new IntegerProperty("range")
            .configurable("Look range for Dominate");

    public static final PalladiumProperty<Integer> SELF_DAMAGE = new IntegerProperty("self_damage")
            .configurable("Magic self-cost");

    public static final PalladiumProperty<Integer> XP_COST = new IntegerProperty("xp_cost")
            .configurable("XP points drained");

    public MindDominateAbility() {
        this.withProperty(ICON, new ItemIcon(Items.f_42545_));
        this.withProperty(RANGE, 24);
        this.withProperty(SELF_DAMAGE, 2);
        this.withProperty(XP_COST, 50);
    }

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        // Disabled entries do nothing, and neither does any entity that is not a ServerPlayer;
        // only a ServerPlayer is passed on to MindDominate.cast.
        if (!enabled || entity.m_9236_().f_46443_) return;
        if (!(entity instanceof ServerPlayer player)) return;
        // A missing property value falls back to the constructor's default, so a power definition
        // that leaves out range still casts with 24.
        int range = entry.getProperty(RANGE) != null ? entry.getProperty(RANGE) : 24;
        int selfDmg = entry.getProperty(SELF_DAMAGE) != null ? entry.getProperty(SELF_DAMAGE) : 2;
        int xpCost = entry.getProperty(XP_COST) != null ? entry.getProperty(XP_COST) : 50;
        MindDominate.cast(player, range, selfDmg, xpCost);
    }

    @Override
    public String getDocumentationDescription() {
        return "Dominate thrallable mobs and assault player minds in range.";
    }
}
