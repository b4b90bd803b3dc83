/*
 * Runs a held aging beam on each player tick. While the caster has the time stone and carries the
 * HH.Time.AgingBeam tag, every AGE_PULSE ticks it finds the entity under a thin look ray and
 * shrinks, damages and eventually kills it. AGING maps each affected target to its caster, so a
 * caster's other targets are released when the ray moves off them, and all of them are released
 * once the beam or stone is lost. Release restores Pehkui scales and drops the stored scale.
 */
package net.elmenia.elmenia.stone;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.elmenia.elmenia.compat.DcPehkui;
import net.elmenia.elmenia.util.LookRay;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Age ray: shrink scale over time. */
public final class TimeAgeBeam {

    /**
     * Maps target UUID to caster UUID, one caster per target; a later caster's ageOne overwrites
     * the owner.
     */
    private static final Map<UUID, UUID> AGING = new ConcurrentHashMap<>();

    private TimeAgeBeam() {}

    public static boolean isAgingTarget(UUID mobId) {
        return mobId != null && AGING.containsKey(mobId);
    }

    public static void tick(ServerPlayer p) {
        if (p == null) return;
        if (!TimeStone.hasStone(p)) {
            // HHTimeWasBeaming marks that an earlier tick was beaming, so release runs once on the
            // transition rather than every tick.
            if (p.getPersistentData().m_128471_("HHTimeWasBeaming")) {
                p.getPersistentData().m_128473_("HHTimeWasBeaming");
                releaseAllForPlayer(p);
            }
            return;
        }
        boolean beaming = p.m_19880_().contains("HH.Time.AgingBeam");
        if (!beaming) {
            if (p.getPersistentData().m_128471_("HHTimeWasBeaming")) {
                p.getPersistentData().m_128473_("HHTimeWasBeaming");
                releaseAllForPlayer(p);
            }
            return;
        }
        p.getPersistentData().m_128379_("HHTimeWasBeaming", true);
        // Limits work to one tick in AGE_PULSE: if AGE_PULSE were 10, only ticks 10, 20, 30 and so
        // on would act.
        if (p.f_19797_ % TimeStone.AGE_PULSE != 0) return;

        var srv = p.m_20194_();
        net.minecraft.world.entity.Entity target = LookRay.thinBeamTarget(p, TimeStone.AGE_RANGE, TimeStone.AGE_BEAM_THICKNESS);
        UUID caster = p.m_20148_();
        UUID tid = target != null ? target.m_20148_() : null;
        // Iterates a snapshot because releaseAging removes entries; only this caster's targets
        // other than the current one are released.
        for (UUID uuid : new ArrayList<>(AGING.keySet())) {
            if (!caster.equals(AGING.get(uuid))) continue;
            if (tid == null || !tid.equals(uuid)) {
                releaseAging(srv, uuid);
            }
        }
        if (target instanceof LivingEntity le && le.m_6084_()) {
            ageOne(p, le);
            return;
        }
        // This line is reached only when the tick also passed the AGE_PULSE gate, so the hint
        // shows on ticks divisible by both.
        if (p.f_19797_ % 20 == 0) {
            p.m_5661_(Component.m_237113_("Age beam: no target").m_130938_(s -> s.m_178520_(0xAAAAAA)), true);
        }
    }

    private static void ageOne(ServerPlayer caster, LivingEntity target) {
        UUID tid = target.m_20148_();
        AGING.put(tid, caster.m_20148_());
        float cur = 1f;
        // The stored scale comes first; zero or a missing value falls back to Pehkui's current
        // base scale, then to 1.
        if (target.getPersistentData().m_128441_("HHTimeAgeScale")) {
            cur = target.getPersistentData().m_128457_("HHTimeAgeScale");
        }
        if (cur <= 0f) cur = DcPehkui.getScale(target, "pehkui:base");
        if (cur <= 0f) cur = 1f;
        // The shrink compounds: with a factor of 0.8, a scale of 1.0 goes to 0.8, 0.64 and 0.512
        // on successive pulses.
        float next = cur * TimeStone.AGE_SHRINK;
        target.getPersistentData().m_128350_("HHTimeAgeScale", next);
        // The applied base scale is floored at 0.02 while the stored value keeps shrinking toward
        // AGE_KILL_SCALE.
        DcPehkui.setById(target, "pehkui:base", Math.max(0.02f, next));
        if (target instanceof ServerPlayer sp) {
            DcPehkui.setById(sp, "pehkui:attack", 1f);
            DcPehkui.setById(sp, "pehkui:attack_speed", 1f);
        }
        target.m_20049_("HH.Fx.Arc");
        target.m_6469_(target.m_269291_().m_269425_(), TimeStone.AGE_DAMAGE);
        // At the kill scale the target takes 1000 damage and a follow-up call. If it survives, its
        // scale is pinned at AGE_KILL_SCALE, it is hit again, and it stays in AGING for the next
        // pulse.
        if (next <= TimeStone.AGE_KILL_SCALE) {
            target.m_6469_(target.m_269291_().m_269425_(), 1000f);
            target.m_6074_();
            if (!target.m_6084_()) {
                AGING.remove(tid);
                target.getPersistentData().m_128473_("HHTimeAgeScale");
            } else {
                target.getPersistentData().m_128350_("HHTimeAgeScale", TimeStone.AGE_KILL_SCALE);
                DcPehkui.setById(target, "pehkui:base", TimeStone.AGE_KILL_SCALE);
                target.m_6469_(target.m_269291_().m_269425_(), 1000f);
            }
        }
    }

    /**
     * Ownership is removed first; scales are restored only if the entity is found and still alive.
     */
    private static void releaseAging(net.minecraft.server.MinecraftServer srv, UUID tid) {
        AGING.remove(tid);
        var ent = LookRay.findByUuid(srv, tid);
        if (ent instanceof LivingEntity le && le.m_6084_()) {
            DcPehkui.resetScaleId(le, "pehkui:base");
            DcPehkui.setById(le, "pehkui:attack", 1f);
            DcPehkui.setById(le, "pehkui:attack_speed", 1f);
            DcPehkui.setById(le, "pehkui:defense", 1f);
            DcPehkui.setById(le, "pehkui:health", 1f);
            le.getPersistentData().m_128473_("HHTimeAgeScale");
            le.m_20049_("HH.Fx.Heal");
        }
    }

    private static void releaseAllForPlayer(ServerPlayer p) {
        UUID caster = p.m_20148_();
        var srv = p.m_20194_();
        for (UUID uuid : new ArrayList<>(AGING.keySet())) {
            if (caster.equals(AGING.get(uuid))) {
                releaseAging(srv, uuid);
            }
        }
    }
}
