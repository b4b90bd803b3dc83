/*
 * Grants a timed speed burst. A consumed HH.Time.ChronoPulse tag starts it if the player has the
 * time stone. apply raises Pehkui scales, adds four effects and records a deadline CHRONO_MS ahead
 * in the CHRONO map and in persistent data. Each later tick checks that deadline, re-applies three
 * scales and updates a countdown every 20 ticks, and clear resets everything once the deadline
 * passes.
 */
package net.elmenia.elmenia.stone;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.elmenia.elmenia.anim.DcAnim;
import net.elmenia.elmenia.compat.DcPehkui;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.registries.ForgeRegistries;

/** Personal chrono — short burst of time-ability boosts (pehkui scales and effects). */
public final class TimeChrono {

    private static final Map<UUID, Long> CHRONO = new ConcurrentHashMap<>();

    private TimeChrono() {}

    public static void tick(ServerPlayer p) {
        if (p == null) return;
        if (p.m_19880_().contains("HH.Time.ChronoPulse")) {
            // The tag is removed before the stone check, so a pulse without the stone is consumed
            // and ignored.
            p.m_20137_("HH.Time.ChronoPulse");
            if (TimeStone.hasStone(p)) {
                apply(p);
            }
        }

        UUID id = p.m_20148_();
        // Either the persistent flag or a map entry counts as active, so a session continues when
        // the map is empty.
        boolean active = p.getPersistentData().m_128471_("HHTimeChronoActive") || CHRONO.containsKey(id);
        if (!active) return;

        Long until = CHRONO.get(id);
        if (until == null) {
            long nbt = p.getPersistentData().m_128454_("HHTimeChronoUntil");
            // With no deadline in the map or persistent data, until becomes 0, which keeps the
            // chrono active with neither expiry nor the periodic refresh.
            until = nbt > 0 ? nbt : 0L;
        }
        long now = System.currentTimeMillis();
        if (until > 0 && now > until) {
            clear(p);
            return;
        }
        // Every 20 ticks the three speed scales are re-applied. With 4500 ms left, ceil(4.5) shows
        // 5 s, and the max keeps the display from reaching 0.
        if (p.f_19797_ % 20 == 0 && until > 0) {
            DcPehkui.setById(p, "pehkui:motion", 1.85F);
            DcPehkui.setById(p, "pehkui:attack_speed", 1.85F);
            DcPehkui.setById(p, "pehkui:mining_speed", 1.85F);
            int left = Math.max(1, (int) Math.ceil((until - now) / 1000.0));
            p.m_5661_(Component.m_237113_("Personal Chrono — " + left + "s")
                    .m_130938_(s -> s.m_178520_(0x55FF55)), true);
        }
    }

    private static void apply(ServerPlayer p) {
        // Calling apply again while active pushes the deadline forward.
        long until = System.currentTimeMillis() + TimeStone.CHRONO_MS;
        CHRONO.put(p.m_20148_(), until);
        p.getPersistentData().m_128356_("HHTimeChronoUntil", until);
        p.getPersistentData().m_128379_("HHTimeChronoActive", true);
        p.m_20049_("HH.Time.Chrono");
        DcAnim.set(p, DcAnim.Id.SPRINT, true);

        DcPehkui.setById(p, "pehkui:motion", 1.85F);
        DcPehkui.setById(p, "pehkui:attack_speed", 1.85F);
        DcPehkui.setById(p, "pehkui:mining_speed", 1.85F);
        DcPehkui.setById(p, "pehkui:attack", 1.25F);
        DcPehkui.setById(p, "pehkui:jump_height", 1.25F);
        DcPehkui.setById(p, "pehkui:falling", 0.7F);

        // 240 ticks is 12 seconds at 20 ticks per second; amplifiers 2 and 1 give levels III and
        // II.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 240, 2, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 240, 2, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 240, 1, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 240, 1, false, true));

        p.m_20049_("HH.Fx.Arc");
        p.m_5661_(Component.m_237113_("Personal Chrono — 12s of accelerated time")
                .m_130938_(s -> s.m_178520_(0x55FF55)), true);
        if (p.m_9236_() instanceof ServerLevel sl) {
            SoundEvent ev = ForgeRegistries.SOUND_EVENTS.getValue(TimeStone.SOUND);
            if (ev != null) {
                sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ev, SoundSource.PLAYERS, 1.0f, 1.4f);
            }
        }
    }

    /**
     * Resets every scale that apply set and removes the stored deadline, the flags, the tags and
     * the sprint animation.
     */
    private static void clear(ServerPlayer p) {
        CHRONO.remove(p.m_20148_());
        DcPehkui.resetScaleId(p, "pehkui:motion");
        DcPehkui.resetScaleId(p, "pehkui:attack_speed");
        DcPehkui.resetScaleId(p, "pehkui:mining_speed");
        DcPehkui.resetScaleId(p, "pehkui:attack");
        DcPehkui.resetScaleId(p, "pehkui:jump_height");
        DcPehkui.resetScaleId(p, "pehkui:falling");
        p.m_21195_(MobEffects.f_19596_);
        p.m_21195_(MobEffects.f_19598_);
        p.getPersistentData().m_128473_("HHTimeChronoUntil");
        p.getPersistentData().m_128473_("HHTimeChronoActive");
        p.m_20137_("HH.Time.Chrono");
        p.m_20137_("HH.Time.ChronoPulse");
        DcAnim.clear(p, DcAnim.Id.SPRINT);
        p.m_5661_(Component.m_237113_("Chrono faded — time resumes")
                .m_130938_(s -> s.m_178520_(0xAAAAAA)), true);
    }
}
