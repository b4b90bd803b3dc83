/*
 * Keeps animation state for living entities in step with two sources: per-animation countdown
 * values in persistent data, which the living tick lowers by one, and the gameplay tags listed in
 * HELDS, which the player tick checks. An expired countdown calls DcAnim.clear. A held tag calls
 * DcAnim.set on every tick and records a per-id latch. When the tag goes, the latch lets the
 * animation be released once, on the first tick without the tag, and only if no countdown or
 * HHAnimPulse entry for that id is still present.
 */
package net.elmenia.elmenia.event;

import java.util.EnumMap;
import java.util.EnumSet;

import net.elmenia.elmenia.anim.DcAnim;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Ticks down DcAnim NBT timers and mirrors held gameplay tags into animation state. */
@Mod.EventBusSubscriber(modid = "dakota_cosmic")
public final class DcAnimHandler {
    /**
     * A key made from this prefix plus an id name counts as an active pulse in hasActivePulse,
     * which stops a held animation's release from clearing it.
     */
    private static final String HH_PULSE_PREFIX = "HHAnimPulse.";
    /**
     * A per-id latch key, such as DcAnimHeld.STANCE, that records that a held tag drove the
     * animation on the previous tick.
     */
    private static final String HELD_LATCH_PREFIX = "DcAnimHeld.";

    private DcAnimHandler() {}

    /**
     * tpOnly is passed to DcAnim.set; when several held tags map to one animation, their flags are
     * OR-ed.
     */
    private record Held(String gameplayTag, DcAnim.Id anim, boolean tpOnly) {}

    /**
     * Some tags share one animation (two map to STANCE and two to AIM), so an animation stays
     * wanted while any one of its tags is held.
     */
    private static final Held[] HELDS = new Held[]{
            new Held("HH.Power.Forcefield", DcAnim.Id.STANCE, true),
            new Held("HH.Space.Infinity", DcAnim.Id.STANCE, true),
            new Held("HH.Reality.Distorting", DcAnim.Id.CAST, false),
            new Held("HH.Time.Chrono", DcAnim.Id.SPRINT, true),
            new Held("HH.Soul.GlassViewing", DcAnim.Id.CHANNEL, true),
            new Held("HH.Time.AgingBeam", DcAnim.Id.AIM, false),
            new Held("HH.Mind.Beaming", DcAnim.Id.AIM, false),
            new Held("HH.Space.Compressing", DcAnim.Id.CARRY, false)
    };

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        CompoundTag data = entity.getPersistentData();
        for (DcAnim.Id id : DcAnim.Id.values()) {
            String key = id.nbtKey();
            if (!data.m_128441_(key)) continue;
            // A stored value of 1 gives left 0 and ends the timer this tick; a value of 0 or below
            // also ends it rather than counting further down.
            int left = data.m_128451_(key) - 1;
            if (left <= 0) {
                data.m_128473_(key);
                DcAnim.clear(entity, id);
            } else {
                data.m_128405_(key, left);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // tpOnlyWanted gets entries only for wanted ids, and merge ORs the flags: Forcefield
        // (true) plus Infinity (true) give STANCE true, and an id whose tags are all false maps to
        // false.
        EnumMap<DcAnim.Id, Boolean> tpOnlyWanted = new EnumMap<>(DcAnim.Id.class);
        EnumSet<DcAnim.Id> wanted = EnumSet.noneOf(DcAnim.Id.class);
        for (Held held : HELDS) {
            if (player.m_19880_().contains(held.gameplayTag())) {
                wanted.add(held.anim());
                tpOnlyWanted.merge(held.anim(), held.tpOnly(), (a, b) -> a || b);
            }
        }
        CompoundTag data = player.getPersistentData();
        // Every id is visited, not just the wanted ones, so an id whose tag was dropped still gets
        // released.
        for (DcAnim.Id id : DcAnim.Id.values()) {
            String latch = HELD_LATCH_PREFIX + id.name();
            boolean now = wanted.contains(id);
            boolean was = data.m_128471_(latch);
            if (now) {
                // Set is repeated on every tick while the tag is held; the Boolean.TRUE.equals
                // guard treats a missing map entry as false.
                DcAnim.set(player, id, Boolean.TRUE.equals(tpOnlyWanted.get(id)));
                data.m_128379_(latch, true);
            } else if (was) {
                // A timer or pulse still running for the same id keeps the animation; the latch is
                // removed either way, so this release happens only once.
                if (!hasActivePulse(data, id)) DcAnim.clear(player, id);
                data.m_128473_(latch);
            }
        }
    }

    /**
     * An id counts as active when either its id.nbtKey() countdown key or its HHAnimPulse. key is
     * present.
     */
    private static boolean hasActivePulse(CompoundTag data, DcAnim.Id id) {
        if (data.m_128441_(id.nbtKey())) return true;
        return data.m_128441_(HH_PULSE_PREFIX + id.name());
    }
}
