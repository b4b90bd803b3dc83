package net.elmenia.elmenia.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** Base class for Dakota mob effects. */
public class DcMobEffect extends MobEffect {
    /**
     * Adds nothing to MobEffect; category and color pass through unchanged.
     */
    public DcMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
