/*
 * Marks whatever living entity a Mind-stone holder is beaming, and clears those marks again.
 * tickBeam runs per caster. While beaming it records a persistent flag, and on each pulse it finds
 * the looked-at entity, clears this caster's other marked targets and marks the focus. Once
 * beaming ends, the flag triggers a single cleanup of everything the caster marked. BEAM_FX is the
 * shared target-to-caster registry that lets these per-caster sweeps find their entries.
 * tickGlowCleanup separately tracks holding the stone and, on the first tick after it is dropped,
 * strips glow and glow-team membership within 48 blocks through commands.
 */
package net.elmenia.elmenia.stone;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.elmenia.elmenia.compat.DcPehkui;
import net.elmenia.elmenia.util.DcCommands;
import net.elmenia.elmenia.util.LookRay;
import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class MindBeamFx {
    /**
     * Keys are marked targets' UUIDs and values the marking caster's UUID; put overwrites, so a
     * target belongs to whichever caster marked it last.
     */
    private static final Map<UUID, UUID> BEAM_FX = new ConcurrentHashMap<>();

    private MindBeamFx() {}

    public static void tickBeam(ServerPlayer caster) {
        if (caster == null) return;
        // Beaming needs both the stone and the beaming tag; losing either sends the tick to the
        // cleanup branch below.
        boolean beaming = MindStone.hasStone(caster) && caster.m_19880_().contains(MindStone.TAG_BEAMING);
        if (beaming) {
            // Set on every beaming tick, pulse or not, so the non-beaming branch knows a cleanup
            // is owed.
            caster.getPersistentData().m_128379_(MindStone.NBT_WAS_BEAMING, true);

            // With BEAM_PULSE 2, targeting work runs only on even tick counts, for example ticks
            // 10 and 12 but not 11.
            if ((caster.f_19797_ % MindStone.BEAM_PULSE) != 0) return;

            Entity focus = LookRay.lookTarget(caster, MindStone.BEAM_RANGE);
            UUID avoid = (focus == null ? null : focus.m_20148_());
            UUID cid = caster.m_20148_();

            // Iterates a copy of the keys because clearFx removes entries during the loop; the
            // current focus is skipped so it keeps its marks from pulse to pulse.
            for (UUID u : new ArrayList<>(BEAM_FX.keySet())) {
                if (!cid.equals(BEAM_FX.get(u))) continue;
                if (avoid != null && avoid.equals(u)) continue;
                clearFx(caster.m_20194_(), u);
            }

            // A focus that is not a living entity, or that is dead, gets no marks, though earlier
            // targets were still cleared above.
            if (focus instanceof LivingEntity le && le.m_6084_()) applyFx(caster, le);
            return;
        }

        // one-shot cleanup when we stop using Mind
        if (caster.getPersistentData().m_128471_(MindStone.NBT_WAS_BEAMING)) {
            // Removing the flag first makes the cleanup run once; later idle ticks find the flag
            // absent and return.
            caster.getPersistentData().m_128473_(MindStone.NBT_WAS_BEAMING);
            clearAllForCaster(caster);
        }
    }

    public static void tickGlowCleanup(ServerPlayer p) {
        if (p == null) return;

        boolean holding = MindStone.hasStone(p);
        boolean was = p.getPersistentData().m_128471_(MindStone.NBT_WAS_HOLDING);

        if (holding) {
            p.getPersistentData().m_128379_(MindStone.NBT_WAS_HOLDING, true);
            return;
        }

        // Only the first tick after the stone stops being held gets past here, because the flag is
        // removed just below.
        if (!was) return;

        p.getPersistentData().m_128473_(MindStone.NBT_WAS_HOLDING);
        clearGlowNear(p);
    }

    private static void applyFx(ServerPlayer caster, LivingEntity t) {
        UUID uuid = t.m_20148_();
        // The registry entry is what later pulses and clearAllForCaster use to find this target
        // again.
        BEAM_FX.put(uuid, caster.m_20148_());

        t.getPersistentData().m_128379_(MindStone.NBT_BEAM_FX, true);

        t.m_20049_(MindStone.TAG_BEAM_FX);

        // glow (client-visible), tinted via team membership
        t.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 20, 0, false, true));

        MinecraftServer server = caster.m_20194_();
        if (server != null) {
            // Runs on every pulse, so a deleted glow team is recreated and its colour set again
            // before the target joins.
            ensureGlowTeam(server);
            Scoreboard sb = server.m_129896_();
            PlayerTeam team = sb.m_83489_(MindStone.TEAM_GLOW);
            // Team membership is by the entity's scoreboard name, which is what gives the glow its
            // team colour.
            if (team != null) sb.m_6546_(t.m_6302_(), team);
        }

        t.m_20049_(MindStone.FX_SPARK);
    }

    private static void clearFx(MinecraftServer server, UUID u) {
        // The entry is removed even when the entity cannot be found, so an unloaded target is no
        // longer tracked.
        BEAM_FX.remove(u);

        // A loaded living entity is reset directly: scales go back to 1.0, and the tags, NBT flag
        // and glowing effect are removed.
        Entity e = LookRay.findByUuid(server, u);
        if (e instanceof LivingEntity t) {
            DcPehkui.setById(t, "pehkui:motion", 1.0f);
            DcPehkui.resetScaleId(t, "pehkui:motion");
            DcPehkui.setById(t, "pehkui:attack", 1.0f);
            DcPehkui.setById(t, "pehkui:attack_speed", 1.0f);

            t.m_20137_(MindStone.TAG_BEAM_FX);
            t.m_20137_(MindStone.FX_SPARK);
            t.m_20137_(MindStone.FX_ARC);
            t.getPersistentData().m_128473_(MindStone.NBT_BEAM_FX);

            t.m_21195_(MobEffects.f_19619_);

            if (server != null) {
                // Looks up the team of the entity's scoreboard name and removes it from that team,
                // whichever team it is.
                PlayerTeam team = server.m_129896_().m_83500_(t.m_6302_());
                if (team != null) server.m_129896_().m_6519_(t.m_6302_(), team);
            }
            return;
        }

        // Otherwise falls back to commands addressed by UUID, which only take effect if the server
        // can resolve that entity when they run.
        if (server != null) {
            DcCommands.silent(server, "execute as " + u + " run effect clear @s minecraft:glowing");
            DcCommands.silent(server, "execute as " + u + " run team leave @s");
            DcCommands.silent(server, "execute as " + u + " run tag @s remove " + MindStone.TAG_BEAM_FX);
            DcCommands.silent(server, "execute as " + u + " run tag @s remove " + MindStone.FX_SPARK);
            DcCommands.silent(server, "execute as " + u + " run tag @s remove " + MindStone.FX_ARC);
        }
    }

    private static void clearAllForCaster(ServerPlayer caster) {
        UUID cid = caster.m_20148_();
        var server = caster.m_20194_();
        // Copy of the keys for the same reason as in tickBeam; only entries whose caster is this
        // player are cleared.
        for (UUID u : new ArrayList<>(BEAM_FX.keySet())) {
            if (!cid.equals(BEAM_FX.get(u))) continue;
            clearFx(server, u);
        }
    }

    private static void clearGlowNear(ServerPlayer caster) {
        var server = caster.m_20194_();
        if (server == null) return;

        String uuid = caster.m_20149_();
        // Entities and players on the glow team within 48 blocks of the holder leave the team.
        DcCommands.silent(server, "execute as " + uuid + " at @s run team leave @e[team=" + MindStone.TEAM_GLOW + ",distance=..48]");
        DcCommands.silent(server, "execute as " + uuid + " at @s run team leave @a[team=" + MindStone.TEAM_GLOW + ",distance=..48]");
        DcCommands.silent(server, "execute as " + uuid + " run team leave @s[team=" + MindStone.TEAM_GLOW + "]");
        // Clears glowing from every entity within 48 blocks, not only beam targets.
        DcCommands.silent(server, "execute as " + uuid + " at @s run effect clear @e[distance=..48] minecraft:glowing");
    }

    private static void ensureGlowTeam(net.minecraft.server.MinecraftServer server) {
        Scoreboard sb = server.m_129896_();
        PlayerTeam t = sb.m_83489_(MindStone.TEAM_GLOW);
        // Creates the team when missing; the colour is then set on every call, new team or not.
        if (t == null) t = sb.m_83492_(MindStone.TEAM_GLOW);
        t.m_83351_(ChatFormatting.YELLOW);
    }
}
