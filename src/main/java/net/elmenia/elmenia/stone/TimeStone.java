/*
 * Holds the time stone's power id, gauntlet socket name, tag names, NBT keys and tuning values,
 * and hasStone checks whether an entity holds the stone by passing POWER_ID and SOCKET to
 * StoneAccess.
 */
package net.elmenia.elmenia.stone;

import net.elmenia.elmenia.DcIds;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Time stone ids, tags, NBT keys and tuning values. */
public final class TimeStone {
    private TimeStone() {}

    public static final ResourceLocation POWER_ID = DcIds.TIME_STONE;
    public static final String SOCKET = "HH.Gauntlet.Socket.Time";

    /* FX tags */
    public static final String TAG_CHRONO        = "HH.Time.Chrono";
    public static final String TAG_CHRONO_PULSE  = "HH.Time.ChronoPulse";
    /**
     * TimeRewind.tick reads this tag's presence each tick as the held state.
     */
    public static final String TAG_REWINDING     = "HH.Time.Rewinding";
    public static final String TAG_AGING_BEAM    = "HH.Time.AgingBeam";

    public static final String FX_ARC    = "HH.Fx.Arc";
    /**
     * Added to the caster by TimeRewind.commit and to each entity that restoreOne restores.
     */
    public static final String FX_PORTAL = "HH.Fx.Portal";
    public static final String FX_HEAL   = "HH.Fx.Heal";

    /* NBT keys */
    public static final String NBT_CHRONO_UNTIL   = "HHTimeChronoUntil";
    public static final String NBT_CHRONO_ACTIVE  = "HHTimeChronoActive";
    /**
     * Persists the previous-tick rewinding state, so TimeRewind can find edges and can finish a
     * hold after the stone is lost.
     */
    public static final String NBT_WAS_REWINDING  = "HHTimeWasRewinding";
    public static final String NBT_WAS_BEAMING    = "HHTimeWasBeaming";
    public static final String NBT_AGE_SCALE      = "HHTimeAgeScale";

    /* ---- Tuning ---- */

    public static final int    CHRONO_MS          = 12000;

    /**
     * Distance in blocks from the caster that AoETargets uses for rewind capture, measured between
     * entity positions.
     */
    public static final double REWIND_RADIUS     = 24.0D;
    /**
     * Ticks subtracted from every level's day time on commit, clamped at zero.
     */
    public static final int    REWIND_TIME_BACK  = 200;

    public static final int    AGE_RANGE         = 18;
    public static final float  AGE_SHRINK        = 0.88f;
    public static final int    AGE_PULSE         = 4;

    public static final float  AGE_KILL_SCALE    = 0.06f;

    public static final float AGE_DAMAGE = 2.0F;

    /* thin laser beam for age ray */
    public static final double AGE_BEAM_THICKNESS = 0.65D;

    public static final ResourceLocation SOUND =
            ResourceLocation.fromNamespaceAndPath("hawksheroes", "hawksheroes.time_stone");

    /* ---- Stone access ---- */

    public static boolean hasStone(LivingEntity entity) {
        return StoneAccess.hasStone(entity, POWER_ID, SOCKET);
    }
}
