/*
 * Holds the Mind stone's shared names and numbers: entity tag names, persistent-data keys, the
 * glow team name, timers and ranges. Other classes use these constants so that one class sets a
 * tag or key and another reads or clears it. hasStone checks for the stone by passing this stone's
 * power id and socket name to StoneAccess.
 */
package net.elmenia.elmenia.stone;

import net.elmenia.elmenia.DcIds;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class MindStone {
    private MindStone() {}

    public static final net.minecraft.resources.ResourceLocation POWER_ID = DcIds.MIND_STONE;
    public static final String SOCKET = "HH.Gauntlet.Socket.Mind";

    public static boolean hasStone(LivingEntity e) {
        return StoneAccess.hasStone(e, POWER_ID, SOCKET);
    }

    // ── Tags ──────────────────────────────────────────────────────────────
    public static final String TAG_LOCATE_ARMED = "HH.Mind.LocateArmed";
    public static final String TAG_LOCATE_PULSE = "HH.Mind.LocatePulse";

    public static final String TAG_DOMINATED    = "HH.Mind.Dominated";
    public static final String TAG_SPECTATING   = "HH.Mind.Spectating";
    public static final String TAG_SPECTATOR    = "HH.Mind.Spectator";
    public static final String TAG_SPECTATOR_PULSE = "HH.Mind.SpectatorPulse";

    /**
     * Read by MindBeamFx to decide whether the caster is beaming this tick.
     */
    public static final String TAG_BEAMING      = "HH.Mind.Beaming";
    /**
     * Put on a beamed target by MindBeamFx.applyFx and removed by clearFx.
     */
    public static final String TAG_BEAM_FX      = "HH.Mind.BeamFx";

    public static final String TAG_THRALL       = "HH.Mind.Thrall";

    public static final String FX_SOUL  = "HH.Fx.Soul";
    public static final String FX_SPARK = "HH.Fx.Spark";
    public static final String FX_ARC   = "HH.Fx.Arc";

    // ── NBT keys ──────────────────────────────────────────────────────────
    public static final String NBT_LOCATE_UNTIL   = "HHMindLocateUntil";
    public static final String NBT_DOMINATED_UNTIL= "HHMindDominatedUntil";

    public static final String NBT_CAM_IDX        = "HHMindCamIdx";
    public static final String NBT_PREV_GM        = "HHMindPrevGM";
    public static final String NBT_SPECTATING     = "HHMindSpectating";
    public static final String NBT_SPECTATE_UNTIL = "HHMindSpectateUntil";
    /**
     * Both flags are set while active and cleared on the first idle tick, which turns a continuous
     * state into a single cleanup.
     */
    public static final String NBT_WAS_BEAMING    = "HHMindWasBeaming";
    public static final String NBT_WAS_HOLDING    = "HHMindWasHolding";
    public static final String NBT_BEAM_FX        = "HHMindBeamFx";
    /**
     * Keys from here on are plain words without the HH prefix the keys above use.
     */
    public static final String NBT_OWNER          = "OwnerName";

    public static final String NBT_SITTING        = "Sitting";
    public static final String NBT_HAS_SADDLE     = "HasSaddle";
    public static final String NBT_LAND_TARGET    = "LandTarget";

    public static final String NBT_LAST_ATTACKED  = "LastAttackedMobId";
    public static final String NBT_LAST_HURT_BY   = "LastMobToAttackMe";

    // ── Tunables ──────────────────────────────────────────────────────────
    public static final int THRALL_SIT_REACH = 40;
    /**
     * Maximum distance in blocks between a remembered enemy and the thrall for that enemy to count
     * as a target.
     */
    public static final int THRALL_COMBAT_RANGE = 15;
    /**
     * A following thrall only paths to its owner when at least this many blocks away.
     */
    public static final int THRALL_FOLLOW_RANGE = 10;
    /**
     * Team that beam targets join; MindBeamFx sets its colour to yellow.
     */
    public static final String TEAM_GLOW        = "HH.Glow.Mind";

    // timers
    public static final int LOCATE_MS   = 30_000;
    /**
     * Timers in milliseconds, so DOMINATE_MS is 8 seconds.
     */
    public static final int DOMINATE_MS = 8_000;
    public static final int SPECTATE_MS = 10_000;

    // beam
    public static final int BEAM_RANGE = 22;
    /**
     * BEAM_RANGE is the look-ray distance; BEAM_PULSE is the tick-count modulus between beam
     * updates.
     */
    public static final int BEAM_PULSE = 2;
}
