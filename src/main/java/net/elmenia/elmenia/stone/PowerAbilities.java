/*
 * Carries out two server-side actions on the living target along the caster's look ray. doNullify
 * applies dampening effects both by command and directly, tags the target and records it in the
 * shared NULLIFY map. For player targets it also locks each unlocked ability with "ability lock"
 * commands and records each lock. tickExpire receives any online player, runs on every tenth value
 * of its f_19797_ counter, and passes expired entries to restoreNullify. restoreNullify removes
 * the entry and issues unlock, tag-removal and tellraw commands under the stored name.
 * doSuperPunch damages, launches and knocks out the target.
 */
package net.elmenia.elmenia.stone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.elmenia.elmenia.anim.DcAnim;
import net.elmenia.elmenia.util.DcCommands;
import net.elmenia.elmenia.util.LookRay;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.SuperpowerUtil;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.ability.AbilityUtil;

/**
 * Power-only mechanics owned by the Stone system:
 *
 *  - Nullify: applies the dampening effects to a looked-at target and, for
 *    players, locks their unlocked power abilities; the locks are recorded
 *    and restored when the pulse expires.
 *  - Super Punch: a knockout melee — heavy damage, launch, Knockout and
 *    debuffs.
 *
 * Both mechanics are purely server-side.
 */
public final class PowerAbilities {

    // ---- Nullification state ---------------------------------------------
    private record LockedAbility(String power, String ability) {}
    /**
     * until is wall-clock milliseconds; name is the username for player targets and the UUID
     * string for any other target.
     */
    private record NullifyEntry(long until, List<LockedAbility> locked, String name) {}
    /**
     * One entry per target UUID, shared by doNullify, tickExpire and restoreNullify and held only
     * in this static map.
     */
    private static final Map<UUID, NullifyEntry> NULLIFY = new ConcurrentHashMap<>();

    private PowerAbilities() {}

    /** Called periodically to restore expired nullifications. */
    public static void tickExpire(ServerPlayer anyOnline) {
        // With f_19797_ at 20 the scan runs; at 21 it returns at once.
        if (anyOnline == null || (anyOnline.f_19797_ % 10) != 0) return;
        net.minecraft.server.MinecraftServer server = anyOnline.m_20194_();
        if (server == null) return;
        long now = System.currentTimeMillis();
        // Iterates over a copy of the keys because restoreNullify removes entries during the loop.
        for (UUID id : new ArrayList<>(NULLIFY.keySet())) {
            NullifyEntry e = NULLIFY.get(id);
            // An until of zero or less never expires here. A player target who is offline keeps
            // the entry until back online, so the unlock commands find them.
            if (e != null && e.until > 0 && now > e.until
                    && (e.name.equals(id.toString()) || server.m_6846_().m_11259_(id) != null)) {
                // Non-player entries pass the name check because their name equals the UUID
                // string, so they expire as soon as now passes until.
                restoreNullify(id, server);
            }
        }
    }

    /** Full nullify: dampens the looked-at target and, for players, locks their unlocked abilities. */
    public static void doNullify(ServerPlayer player) {
        if (player == null) return;
        Entity target = LookRay.lookTarget(player, PowerStone.NULLIFY_RANGE);
        if (!(target instanceof LivingEntity living) || !living.m_6084_()) {
            player.m_5661_(Component.m_237113_("Nullify: look at a target")
                .m_130938_(s -> s.m_178520_(0xAAAAAA)), true);
            return;
        }
        // The UUID is both the map key and the selector for the execute commands.
        UUID tid = living.m_20148_();
        // tName is overwritten with the real (case-correct) username if living is a ServerPlayer
        String tName = tid.toString();
        net.minecraft.server.MinecraftServer server = player.m_20194_();
        if (server == null) return;

        // Restoring first unlocks the earlier locks, which would otherwise be lost when put
        // replaces the entry.
        if (NULLIFY.containsKey(tid)) restoreNullify(tid, server);

        // Apply each dampening effect both by command and directly
        for (String fx : PowerStone.NULLIFY_EFFECTS) {
            // The command uses NULLIFY_SECS while the direct call uses a fixed 160 ticks.
            DcCommands.silent(server, "execute as " + tid + " run effect give @s " + fx + " " + PowerStone.NULLIFY_SECS + " 0 true");
            tryAddEffect(living, fx, 160, 0);
        }
        living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 2, false, true));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 1, false, true));
        living.m_20049_("HH.Power.Nullified");
        living.m_20049_("HH.Fx.Arc");
        DcAnim.pulse(player, DcAnim.Id.CAST, 14, true);

        List<LockedAbility> locked = new ArrayList<>();
        boolean isPlayer = living instanceof ServerPlayer;
        if (isPlayer) {
            tName = ((ServerPlayer) living).m_36316_().getName();
        }
        // Passing the caster's name lets a self-cast keep the Power Stone power unlocked.
        if (isPlayer) locked = lockAbilities((ServerPlayer) living, player.m_36316_().getName());
        if (isPlayer) {
            ((ServerPlayer) living).m_213846_(Component.m_237113_("Your powers are nullified!")
                .m_130938_(s -> s.m_178520_(0xAA00AA)));
        }
        // A non-player target records an empty lock list, so its restore only issues the tag and
        // tellraw commands under its UUID string.
        NULLIFY.put(tid, new NullifyEntry(System.currentTimeMillis() + PowerStone.NULLIFY_MS, locked, tName));

        player.m_5661_(Component.m_237113_("Full nullify \u2014 all dampening types (" + locked.size() + " abilities locked)")
            .m_130938_(s -> s.m_178520_(0xAA00AA)), true);
        playPowerSound(player, 0.5F);
    }

    /** Super Punch — knockout melee on the looked-at target. */
    public static void doSuperPunch(ServerPlayer player) {
        if (player == null) return;
        Entity target = LookRay.lookTarget(player, PowerStone.PUNCH_RANGE);
        if (!(target instanceof LivingEntity living) || !living.m_6084_()) {
            player.m_5661_(Component.m_237113_("Super Punch: look at a target")
                .m_130938_(s -> s.m_178520_(0xAAAAAA)), true);
            return;
        }
        net.minecraft.server.MinecraftServer server = player.m_20194_();
        if (server == null) return;

        // Damage — 20 by default, otherwise scaled from the caster's attack damage with a floor of 12
        float dmg = 20.0F;
        try {
            double atk = player.m_21133_(Attributes.f_22281_);
            // atk 8 gives floor(10) = 10, raised to the floor of 12; atk 20 gives 25. atk 0 or
            // less, or any thrown error, keeps 20.
            if (atk > 0) dmg = (float) Math.max(12.0, Math.floor(atk * 1.25));
        } catch (Throwable ignored) {}
        living.m_6469_(player.m_269291_().m_269075_(player), dmg);

        // Launch away from caster
        double dx = living.m_20185_() - player.m_20185_();
        double dz = living.m_20189_() - player.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // A target directly above or below the caster would divide by zero; len 1 leaves almost no
        // horizontal push, only the 0.55 lift.
        if (len < 0.0001) len = 1.0;
        // Direction normalised, then scaled by 1.2: dx 3, dz 4 gives len 5 and a push of (0.72,
        // 0.55, 0.96).
        living.m_5997_(dx / len * 1.2, 0.55, dz / len * 1.2);
        living.f_19864_ = true;

        DcAnim.pulse(player, DcAnim.Id.WINDUP, 10, true);
        DcAnim.landFeel(player, 0.45F, 8);

        // Knockout goes out through the registry lookup, an execute-as by UUID, and for players
        // also a command by name.
        tryAddEffect(living, PowerStone.KNOCKOUT.toString(), 160, 0);
        DcCommands.silent(server, "execute as " + living.m_20148_() + " run effect give @s hawksheroes:knockout " + PowerStone.KO_SECS + " 0 true");
        if (living instanceof ServerPlayer victim) {
            DcCommands.silent(server, "effect give " + victim.m_36316_().getName() + " hawksheroes:knockout " + PowerStone.KO_SECS + " 0 true");
            victim.m_213846_(Component.m_237113_("Knocked out by the Power Stone!")
                .m_130938_(s -> s.m_178520_(0xAA00AA)));
        }
        living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 4, false, true));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 2, false, true));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0, false, true));
        living.m_20049_("HH.Fx.Explosion");
        playPowerSound(player, 0.7F);
        player.m_5661_(Component.m_237113_("Super Punch \u2014 Knockout applied")
            .m_130938_(s -> s.m_178520_(0xAA00AA)), true);
    }

    // ---- Nullification helpers -------------------------------------------

    /**
     * Lock every unlocked power ability on the target and record the locks.
     * When the target is the caster, the Power Stone power itself is skipped.
     */
    private static List<LockedAbility> lockAbilities(ServerPlayer target, String casterName) {
        // Returns only the locks actually issued, so restoreNullify unlocks exactly those.
        List<LockedAbility> locked = new ArrayList<>();
        String name = target.m_36316_().getName();
        net.minecraft.server.MinecraftServer server = target.m_20194_();
        if (server == null) return locked;
        try {
            Collection<net.minecraft.resources.ResourceLocation> ids = SuperpowerUtil.getSuperpowerIds(target);
            for (var loc : ids) {
                String powerId = loc.toString();
                // Skip the caster's own Power Stone power
                if (powerId.equals(PowerStone.POWER_ID.toString()) && name.equals(casterName)) continue;

                var insts = AbilityUtil.getInstances(target, loc);
                for (AbilityInstance inst : insts) {
                    // Locked abilities, and any whose check throws, are left alone.
                    try { if (!inst.isUnlocked()) continue; } catch (Throwable ignored) { continue; }
                    String abl = "";
                    try { abl = String.valueOf(inst.getConfiguration().getId()); } catch (Throwable ignored) { continue; }
                    // String.valueOf turns a null id into "null", which is skipped along with
                    // empty ids.
                    if (abl.isEmpty() || "null".equals(abl)) continue;
                    DcCommands.silent(server, "ability lock " + name + " " + powerId + " " + abl);
                    locked.add(new LockedAbility(powerId, abl));
                }
            }
        } catch (Throwable ignored) {}
        return locked;
    }

    private static void restoreNullify(UUID targetId, MinecraftServer server) {
        // Removing first means an entry is restored at most once even if called again for the same
        // id.
        NullifyEntry e = NULLIFY.remove(targetId);
        if (e == null) return;
        String name = e.name;   // stored at lock time

        for (LockedAbility p : e.locked) {
            DcCommands.silent(server, "ability unlock " + name + " " + p.power + " " + p.ability);
        }

        DcCommands.silent(server, "tag " + name + " remove HH.Power.Nullified");
        DcCommands.silent(server, "tellraw " + name + " {\"text\":\"Power Nullification faded.\",\"color\":\"gray\"}");
    }

    private static void tryAddEffect(LivingEntity living, String effectId, int duration, int amp) {
        var rl = net.minecraft.resources.ResourceLocation.m_135820_(effectId);
        // A null location leaves the effect unapplied; an unregistered effect is likewise skipped
        // below.
        if (rl == null) return;
        var effect = ForgeRegistries.MOB_EFFECTS.getValue(rl);
        if (effect != null) living.m_7292_(new MobEffectInstance(effect, duration, amp, false, true));
    }

    /**
     * Shared by both actions (pitch 0.5 for nullify, 0.7 for punch); plays PowerStone.SOUND at the
     * caster at volume 1.2 only in a ServerLevel with the sound registered.
     */
    static void playPowerSound(ServerPlayer player, float pitch) {
        if (player.m_9236_() instanceof ServerLevel level) {
            var se = ForgeRegistries.SOUND_EVENTS.getValue(PowerStone.SOUND);
            if (se != null) level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), se,
                SoundSource.PLAYERS, 1.2F, pitch);
        }
    }
}
