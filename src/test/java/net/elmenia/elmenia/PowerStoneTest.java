/*
 * Exercises the Power Stone's Nullify, Super Punch and Forcefield through a Host, triggering each
 * by adding an HH.Power tag and ticking once. Nullify is tested against a throwaway superpower
 * whose two abilities it must lock and later unlock. Its timeout is forced by expire, which
 * rebuilds the target's record in the private static NULLIFY map with a past deadline.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import host.Host;
import net.elmenia.elmenia.stone.PowerAbilities;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.threetag.palladium.power.SuperpowerUtil;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityConfiguration;
import net.threetag.palladium.power.ability.AbilityUtil;

class PowerStoneTest {
    static final ResourceLocation FLIGHT = ResourceLocation.parse("hbtest:flight");
    static final String NULLIFIED = "HH.Power.Nullified";

    static Host stone() {
        Host h = new Host();
        h.run("/superpower add hawksheroes:power_stone Steve");
        return h;
    }

    static ServerPlayer alex(Host h) {
        // Registers a test superpower with two plain abilities, fly and dash, so Nullify has
        // something to lock. Alex stands 4 blocks along z, and Steve is aimed at him.
        SuperpowerUtil.Powers.define(FLIGHT, List.of(new AbilityConfiguration("fly", new Ability()),
                new AbilityConfiguration("dash", new Ability())));
        ServerPlayer a = (ServerPlayer) h.spawn("player", 0, 64, 4, "Alex");
        h.run("/superpower add hbtest:flight Alex");
        h.run("look 0 65 4");
        return a;
    }

    static void pulse(Host h, String tag) {
        // The single tick lets the server act on the tag before the caller asserts.
        h.run("/tag Steve add HH.Power." + tag);
        h.tick(1);
    }

    /** Checks the 8 s nullify deadline, then moves it into the past. */
    @SuppressWarnings("unchecked")
    static void expire(Entity target) throws Exception {
        Field f = PowerAbilities.class.getDeclaredField("NULLIFY");
        f.setAccessible(true);
        Map<UUID, Object> map = (Map<UUID, Object>) f.get(null);
        Object e = map.get(target.getUUID());
        // Records are immutable, so the entry is read component by component and then rebuilt with
        // a new deadline.
        RecordComponent[] rc = e.getClass().getRecordComponents();
        Object[] args = new Object[rc.length];
        for (int i = 0; i < rc.length; i++) {
            Method m = rc[i].getAccessor();
            m.setAccessible(true);
            args[i] = m.invoke(e);
        }
        long now = System.currentTimeMillis();
        // The deadline is the first component; a cast made within the last second puts it in
        // (now+7000, now+8000].
        assertTrue((long) args[0] > now + 7000 && (long) args[0] <= now + 8000);
        args[0] = now - 1;
        // Uses the first declared constructor and passes the components in accessor order, so this
        // relies on that constructor taking them in the same order.
        Constructor<?> c = e.getClass().getDeclaredConstructors()[0];
        c.setAccessible(true);
        map.put(target.getUUID(), c.newInstance(args));
    }

    // job 14
    @Test
    void nullify() throws Exception {
        Host h = stone();
        ServerPlayer a = alex(h);
        pulse(h, "NullifyPulse");
        String out = h.output();
        assertTrue(a.getTags().contains(NULLIFIED));
        assertTrue(a.hasEffect(MobEffects.f_19613_) && a.hasEffect(MobEffects.f_19597_));
        // The 8 in the logged command is the effect's duration in seconds, matching the 8 s
        // deadline.
        assertTrue(out.contains("[command] execute as " + a.getUUID() + " run effect give @s hawksheroes:universal_null 8 0 true"));
        assertTrue(out.contains("[command] ability lock Alex hbtest:flight fly"));
        assertTrue(out.contains("[command] ability lock Alex hbtest:flight dash"));
        assertTrue(a.getReceived().contains("Your powers are nullified!"));
        assertTrue(h.steve().getReceived().contains("Full nullify — all dampening types (2 abilities locked)"));
        expire(a);
        // Once the deadline has passed, 8 ticks go by with no unlock. With Alex dropped from the
        // player list, a further 10 ticks still produce none. One tick after he is back, both
        // abilities are unlocked and the fade message is sent.
        h.tick(8);
        assertFalse(h.output().contains("ability unlock"));
        h.server().m_6846_().getPlayers().remove(a);
        h.tick(10);
        assertFalse(h.output().contains("ability unlock"));
        h.server().m_6846_().getPlayers().add(a);
        h.tick(1);
        out = h.output();
        assertTrue(out.contains("[command] ability unlock Alex hbtest:flight fly"));
        assertTrue(out.contains("[command] ability unlock Alex hbtest:flight dash"));
        assertTrue(out.contains("[command] tellraw Alex {\"text\":\"Power Nullification faded.\",\"color\":\"gray\"}"));
        assertFalse(a.getTags().contains(NULLIFIED));
    }

    // PowerAbilities: a recast restores the earlier locks; locked abilities stay out; mobs restored by UUID
    @Test
    void nullifyRecastAndRestore() throws Exception {
        Host h = stone();
        ServerPlayer a = alex(h);
        // Dash is locked beforehand, so Nullify should leave it out: each cast reports 1 ability,
        // and dash never appears in any command.
        AbilityUtil.getInstances(a, FLIGHT).stream().filter(i -> i.getConfiguration().getId().equals("dash"))
                .forEach(i -> i.setUnlocked(false));
        pulse(h, "NullifyPulse");
        int first = h.output().length();
        pulse(h, "NullifyPulse");
        // Keeps only the output from the second cast; in it, the unlock of fly left by the first
        // cast must come before the new lock.
        String recast = h.output().substring(first);
        int unlock = recast.indexOf("[command] ability unlock Alex hbtest:flight fly");
        assertTrue(unlock >= 0);
        assertTrue(unlock < recast.indexOf("[command] ability lock Alex hbtest:flight fly"));
        assertFalse(h.output().contains("hbtest:flight dash"));
        assertEquals(2, h.steve().getReceived().stream().filter(m -> m.contains("(1 abilities locked)")).count());
        LivingEntity z = (LivingEntity) h.spawn("zombie", 0, 64, -4, null);
        h.run("look 0 65 -4");
        // A mob has no abilities to lock, yet it still gets the tag. After expire, the tag is gone
        // within 7 ticks.
        pulse(h, "NullifyPulse");
        assertTrue(z.getTags().contains(NULLIFIED));
        assertTrue(h.steve().getReceived().contains("Full nullify — all dampening types (0 abilities locked)"));
        expire(z);
        h.tick(7);
        assertFalse(z.getTags().contains(NULLIFIED));
        // Aiming at a spot with nothing in it yields the no-target message instead of a cast.
        h.run("look 10 65 0");
        pulse(h, "NullifyPulse");
        assertTrue(h.steve().getReceived().contains("Nullify: look at a target"));
    }

    // job 15
    @Test
    void superPunch() {
        Host h = stone();
        // With the base value set to 12, the zombie 3 blocks away is left at 5 health, pushed past
        // z 4 and lifted above 64. One of its effects also gets amplifier 4.
        h.steve().setBaseValue(Attributes.f_22281_, 12);
        LivingEntity z = (LivingEntity) h.spawn("zombie", 0, 64, 3, null);
        h.run("look 0 65 3");
        pulse(h, "PunchPulse");
        assertEquals(5, z.getHealth());
        assertTrue(z.getZ() > 4 && z.getY() > 64);
        assertEquals(4, z.getEffect(MobEffects.f_19597_).getAmplifier());
        assertTrue(z.hasEffect(MobEffects.f_19613_) && z.hasEffect(MobEffects.f_19610_));
        assertTrue(z.getTags().contains("HH.Fx.Explosion"));
        assertTrue(h.output().contains("[command] execute as " + z.getUUID() + " run effect give @s hawksheroes:knockout 8 0 true"));
        assertTrue(h.steve().getReceived().contains("Super Punch — Knockout applied"));
    }

    // Super Punch: damage floor of 12, player victim told, no target
    @Test
    void superPunchFloorAndMiss() {
        Host h = stone();
        ServerPlayer a = alex(h);
        pulse(h, "PunchPulse");
        // Alex gets no raised base value yet still ends at 8 health, and as a player he is also
        // sent a message.
        assertEquals(8, a.getHealth());
        assertTrue(a.getReceived().contains("Knocked out by the Power Stone!"));
        h.run("look 0 65 -10");
        pulse(h, "PunchPulse");
        assertTrue(h.steve().getReceived().contains("Super Punch: look at a target"));
    }

    // job 16
    @Test
    void forcefield() {
        Host h = stone();
        ServerPlayer s = h.steve();
        h.run("/tag Steve add HH.Power.Forcefield");
        // After 40 ticks the forcefield reports active. 5 generic damage is then blocked, while 5
        // magic damage lands and takes health from 20 to 15.
        h.tick(40);
        assertTrue(s.getReceived().contains("Forcefield active"));
        h.run("hurt me 5 generic");
        assertEquals(20, s.getHealth());
        h.run("hurt me 5 magic");
        assertEquals(15, s.getHealth());
        // Losing the stone while these tags are set: one tick clears both tags, and generic damage
        // then lands, taking health from 15 to 10.
        h.run("/superpower remove hawksheroes:power_stone Steve");
        h.run("/tag Steve add HH.Power.PunchPulse");
        h.tick(1);
        assertFalse(s.getTags().contains("HH.Power.Forcefield"));
        assertFalse(s.getTags().contains("HH.Power.PunchPulse"));
        h.run("hurt me 5 generic");
        assertEquals(10, s.getHealth());
    }
}
