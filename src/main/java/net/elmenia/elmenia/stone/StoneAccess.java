/*
 * Decides whether an entity holds a given stone, first by Palladium power lookup and then by
 * gauntlet tags.
 */
package net.elmenia.elmenia.stone;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.PowerUtil;
import net.threetag.palladium.power.SuperpowerUtil;

/** Palladium power + gauntlet aspect tags. */
public final class StoneAccess {

    public static final String TAG_GAUNTLET_WIELDER = "HH.Gauntlet.Wielder";

    private StoneAccess() {}

    public static boolean hasStone(LivingEntity entity, ResourceLocation powerId, String socketTag) {
        if (entity == null || powerId == null) return false;
        try {
            // SuperpowerUtil is tried only if PowerUtil throws; a plain false from PowerUtil goes
            // straight to the tag check.
            if (PowerUtil.hasPower(entity, powerId)) return true;
        } catch (Throwable ignored) {
            try {
                if (SuperpowerUtil.hasSuperpower(entity, powerId)) return true;
            } catch (Throwable ignored2) {
                // fall through to gauntlet tags
            }
        }
        // The tag path needs both the wielder tag and a non-null socketTag present on the entity.
        return entity.m_19880_().contains(TAG_GAUNTLET_WIELDER)
                && socketTag != null
                && entity.m_19880_().contains(socketTag);
    }
}
