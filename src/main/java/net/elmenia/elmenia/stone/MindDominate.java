/*
 * Casts the Dominate area ability. cast charges the caster's health and XP, plays channel effects,
 * then uses apply to sort nearby targets from AoETargets. Server players are assaulted with
 * effects, damage and a dominate window. Other living entities that MindThrallTypes accepts become
 * thralls of the caster. The counts from apply go into a chat message to the caster.
 */
package net.elmenia.elmenia.stone;

import net.elmenia.elmenia.anim.DcAnim;
import net.elmenia.elmenia.util.AoETargets;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

public final class MindDominate {
    private MindDominate() {}

    public static void cast(ServerPlayer caster, int range, int selfDamage, int xpCost) {
        // Runs only when the caster's level is server-side.
        if (caster == null || caster.m_9236_().f_46443_) return;

        // A range of 0 or less falls back to 24, so range 0 gives 24 and range 10 stays 10;
        // negative costs clamp to zero.
        int r = range > 0 ? range : 24;
        int dmg = Math.max(0, selfDamage);
        int xp = Math.max(0, xpCost);

        caster.m_20049_(MindStone.FX_ARC);
        DcAnim.pulse(caster, DcAnim.Id.CHANNEL, 16, false);
        caster.m_9236_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_11880_, SoundSource.PLAYERS, 0.7f, 1.6f);
        // Health and XP are paid before any targets are found, so they are spent even when nothing
        // is in range.
        if (dmg > 0) caster.m_6469_(caster.m_269291_().m_269425_(), dmg);
        if (xp > 0) caster.m_6756_(-xp);

        Result res = apply(caster, r);
        if (res.thralls() == 0 && res.minds() == 0) {
            caster.m_213846_(Component.m_237113_("Dominate found no minds in range.").m_130938_(s -> s.m_178520_(0xFFFF55)));
        } else {
            caster.m_213846_(Component.m_237113_("Dominate: " + res.thralls() + " thrall(s), " + res.minds() + " mind(s) seized.")
                    .m_130938_(s -> s.m_178520_(0xFFFF55)));
        }
    }

    public static Result apply(ServerPlayer caster, int radius) {
        int thralls = 0;
        int minds = 0;

        if (caster == null) return new Result(0, 0);
        if (radius <= 0) return new Result(0, 0);

        // A player counts as a mind and a thrall-type entity as a thrall even if assaultPlayer or
        // bindThrall returns early for it.
        for (Entity ent : AoETargets.targets(caster, radius)) {
            if (ent instanceof ServerPlayer p) {
                assaultPlayer(p);
                minds++;
                continue;
            }
            if (ent instanceof LivingEntity le && MindThrallTypes.isThrallType(le)) {
                bindThrall(le, caster);
                thralls++;
            }
        }
        return new Result(thralls, minds);
    }

    public static void bindThrall(LivingEntity le, Player owner) {
        if (le == null || owner == null) return;
        if (!le.m_6084_()) return;

        // The owner must be stored before onBound, because MindThrallAi.ensureGoals adds no goals
        // to a mob without an owner.
        MindThrallData.setOwner(le, owner);
        MindThrallAi.onBound(le);

        le.m_20049_(MindStone.FX_ARC);
    }

    public static void assaultPlayer(ServerPlayer target) {
        if (target == null || !target.m_6084_()) return;

        // Durations are in ticks: 160 ticks is 8 seconds at 20 ticks per second, the same span as
        // DOMINATE_MS, and amplifier 3 is level IV.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 3, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 1, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0, false, true));

        target.m_6469_(target.m_269291_().m_269425_(), 6.0f);
        target.m_20049_(MindStone.FX_ARC);

        DcAnim.pulse(target, DcAnim.Id.GUARD, 24, true);

        // dominate window
        MindAbilities.markDominated(target, MindStone.DOMINATE_MS);
    }

    public static void stopAggro(LivingEntity target) {
        // Only PathfinderMobs have their running target goals stopped; other entities are left as
        // they are.
        if (!(target instanceof PathfinderMob pm)) return;
        pm.f_21346_.m_25386_().forEach(g -> g.m_8041_());
    }

    /**
     * Counts of bound thralls and assaulted players from one apply call.
     */
    public record Result(int thralls, int minds) {}
}
