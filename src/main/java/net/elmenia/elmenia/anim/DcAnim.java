package net.elmenia.elmenia.anim;

import java.lang.reflect.Method;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Drives the server-authoritative pose / animation layer.
 *
 * When Hawks Heroes is installed, animations route through
 * {@code net.hawksheroes.hawksheroes.anim.AnimState} via reflection. When HH
 * is absent, falls back to entity tags + persistent data.
 */
public final class DcAnim {

    /**
     * Extra tag added in the tag fallback when the animation is third-person only.
     */
    public static final String TP_ONLY = "HH.Anim.TpOnly";

    /**
     * Animation ids; looked up in HH's {@code AnimId} by lower-cased name.
     */
    public enum Id {
        WINDUP("Windup"),
        CHANNEL("Channel"),
        AIM("Aim"),
        GUARD("Guard"),
        CAST("Cast"),
        CLIMB("Climb"),
        CARRY("Carry"),
        LEAP("Leap"),
        LAND("Land"),
        SPRINT("Sprint"),
        KNEEL("Kneel"),
        STANCE("Stance");

        private final String pascal;

        Id(String pascal) {
            this.pascal = pascal;
        }

        /**
         * Tags use the Pascal name, e.g. WINDUP gives HH.Anim.Windup and HH.Pose.Windup.
         */
        public String animTag() {
            return "HH.Anim." + pascal;
        }

        public String poseTag() {
            return "HH.Pose." + pascal;
        }

        /**
         * Keyed by the enum constant name, e.g. DcAnimPulse.WINDUP. Renaming a constant leaves
         * previously stored counts under the old key.
         */
        public String nbtKey() {
            return "DcAnimPulse." + this.name();
        }
    }

    /** True if HH's real AnimState class is present on the classpath. */
    private static final boolean HH_ANIM;
    private static final Method HH_FROM_ID;
    private static final Method HH_PULSE;
    private static final Method HH_SET;
    private static final Method HH_CLEAR;
    private static final Method HH_LAND_FEEL;

    static {
        // Any lookup failure, including HH being absent or a changed signature, leaves HH_ANIM
        // false. sendLandFeel is looked up last, so HH_LAND_FEEL is non-null only when every
        // lookup succeeded.
        Method fromId = null;
        Method pulse = null;
        Method set = null;
        Method clear = null;
        Method landFeel = null;
        boolean ok = false;
        try {
            Class<?> animId = Class.forName("net.hawksheroes.hawksheroes.anim.AnimId");
            Class<?> animState = Class.forName("net.hawksheroes.hawksheroes.anim.AnimState");
            fromId = animId.getMethod("fromId", String.class);
            pulse = animState.getMethod("pulse", LivingEntity.class, animId, int.class, boolean.class);
            set = animState.getMethod("set", LivingEntity.class, animId, boolean.class);
            clear = animState.getMethod("clear", LivingEntity.class, animId);

            Class<?> netClass = Class.forName("net.hawksheroes.hawksheroes.network.ModNetwork");
            landFeel = netClass.getMethod("sendLandFeel", ServerPlayer.class, float.class, int.class);
            ok = true;
        } catch (Throwable ignored) {
            ok = false;
        }
        HH_ANIM = ok;
        HH_FROM_ID = fromId;
        HH_PULSE = pulse;
        HH_SET = set;
        HH_CLEAR = clear;
        HH_LAND_FEEL = landFeel;
    }

    private DcAnim() {
    }

    public static boolean hhPresent() {
        return HH_ANIM;
    }

    /** Sets the looping pose+anim flags for the entity. Server-side. */
    public static void set(LivingEntity entity, Id id) {
        set(entity, id, false);
    }

    public static void set(LivingEntity entity, Id id, boolean thirdPersonOnly) {
        // Returns when m_9236_().f_46443_ is true, per the server-side contract. HH is tried
        // first, and tags are added only if that call fails.
        if (entity == null || id == null || entity.m_9236_().f_46443_) return;
        if (tryHhSet(entity, id, thirdPersonOnly)) return;
        entity.m_20049_(id.animTag());
        entity.m_20049_(id.poseTag());
        if (thirdPersonOnly) entity.m_20049_(TP_ONLY);
    }

    /**
     * Unlike set and pulse, clear has no side check. The pulse count is removed on both paths so
     * none is left behind. The shared TpOnly tag goes with any cleared animation; a held animation
     * that still wants it sets it again on its next set.
     */
    public static void clear(LivingEntity entity, Id id) {
        if (entity == null || id == null) return;
        if (tryHhClear(entity, id)) {
            entity.getPersistentData().m_128473_(id.nbtKey());
            return;
        }
        entity.m_20137_(id.animTag());
        entity.m_20137_(id.poseTag());
        entity.m_20137_(TP_ONLY);
        entity.getPersistentData().m_128473_(id.nbtKey());
    }

    /**
     * One-shot pulse lasting {@code ticks} ticks. Uses HH's pulse when
     * available, otherwise sets the flags and stores the tick count in
     * persistent data.
     */
    public static void pulse(LivingEntity entity, Id id, int ticks) {
        pulse(entity, id, ticks, false);
    }

    public static void pulse(LivingEntity entity, Id id, int ticks, boolean thirdPersonOnly) {
        if (entity == null || id == null || entity.m_9236_().f_46443_) return;
        if (tryHhPulse(entity, id, ticks, thirdPersonOnly)) return;
        set(entity, id, thirdPersonOnly);
        // Counts below 1 are stored as 1, e.g. pulse(e, id, 0) stores 1. The HH path gets ticks
        // unchanged.
        entity.getPersistentData().m_128405_(id.nbtKey(), Math.max(1, ticks));
    }

    /** Sends a land-feel packet to the player through HH, if available. */
    public static void landFeel(@Nullable ServerPlayer player, float intensity, int durationTicks) {
        if (player == null || HH_LAND_FEEL == null) return;
        try {
            // Static method, so the receiver is null. Any exception is swallowed so a failing HH
            // call never reaches the caller.
            HH_LAND_FEEL.invoke(null, player, intensity, durationTicks);
        } catch (Throwable ignored) {
            // failures are ignored
        }
    }

    // --- private reflection helpers ---

    private static boolean tryHhPulse(LivingEntity entity, Id id, int ticks, boolean tpOnly) {
        if (!HH_ANIM || HH_FROM_ID == null || HH_PULSE == null) return false;
        try {
            // Looks up e.g. "windup" for WINDUP. A null id or any exception returns false and the
            // caller uses tags.
            Object animId = HH_FROM_ID.invoke(null, id.name().toLowerCase(java.util.Locale.ROOT));
            if (animId == null) return false;
            HH_PULSE.invoke(null, entity, animId, ticks, tpOnly);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean tryHhSet(LivingEntity entity, Id id, boolean tpOnly) {
        if (!HH_ANIM || HH_FROM_ID == null || HH_SET == null) return false;
        try {
            // Enum names are upper case; HH ids are looked up lower case.
            Object animId = HH_FROM_ID.invoke(null, id.name().toLowerCase(java.util.Locale.ROOT));
            if (animId == null) return false;
            HH_SET.invoke(null, entity, animId, tpOnly);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean tryHhClear(LivingEntity entity, Id id) {
        if (!HH_ANIM || HH_FROM_ID == null || HH_CLEAR == null) return false;
        try {
            Object animId = HH_FROM_ID.invoke(null, id.name().toLowerCase(java.util.Locale.ROOT));
            if (animId == null) return false;
            HH_CLEAR.invoke(null, entity, animId);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
