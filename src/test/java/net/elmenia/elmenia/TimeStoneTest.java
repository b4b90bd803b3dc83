/*
 * Tests the Time Stone's Personal Chrono, Rewind and Age Beam, each started by an HH.Time tag.
 * Chrono expiry is forced through the static CHRONO map of UUID to epoch-millis deadline. Rewind
 * locks its targets on the tick the tag is added and restores them on the tick after it is
 * removed. The Age Beam keeps a per-target HHTimeAgeScale float that shrinks with each pulse, and
 * pehkui base-scale commands in output mirror it.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import host.Host;
import net.elmenia.elmenia.stone.TimeChrono;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

class TimeStoneTest {
    static final String AGE = "HHTimeAgeScale";

    static Host stone() {
        Host h = new Host();
        h.run("/superpower add hawksheroes:time_stone Steve");
        return h;
    }

    static LivingEntity villager(Host h, double z) {
        return (LivingEntity) h.spawn("villager", 0, 64, z, null);
    }

    // job 27
    @Test
    @SuppressWarnings("unchecked")
    void personalChrono() throws Exception {
        Host h = stone();
        ServerPlayer s = h.steve();
        h.run("/tag Steve add HH.Time.ChronoPulse");
        h.tick(1);
        // Both MobEffects fields checked here must be on Steve after the pulse tick.
        assertTrue(s.hasEffect(MobEffects.f_19596_) && s.hasEffect(MobEffects.f_19598_));
        assertTrue(s.getTags().contains("HH.Time.Chrono"));
        assertTrue(s.getReceived().contains("Personal Chrono — 12s of accelerated time"));
        // Chrono also sets pehkui motion scale to 1.85.
        assertTrue(h.output().contains("run scale set pehkui:motion 1.85 @s"));
        h.tick(19);
        assertTrue(s.getReceived().contains("Personal Chrono — 12s"));
        Field f = TimeChrono.class.getDeclaredField("CHRONO");
        f.setAccessible(true);
        ((Map<UUID, Long>) f.get(null)).put(s.getUUID(), System.currentTimeMillis() - 1);
        h.tick(1);
        assertTrue(s.getReceived().contains("Chrono faded — time resumes"));
        assertFalse(s.hasEffect(MobEffects.f_19596_));
        assertFalse(s.getTags().contains("HH.Time.Chrono"));
        assertFalse(s.getPersistentData().contains("HHTimeChronoActive"));
        // Ending Chrono resets the motion scale that the pulse had set.
        assertTrue(h.output().contains("[command] execute as " + s.getUUID() + " run scale reset pehkui:motion @s"));
    }

    // job 28
    @Test
    void rewind() {
        Host h = stone();
        ServerPlayer s = h.steve();
        h.server().overworld().setDayTime(1000);
        LivingEntity v = villager(h, 3), doomed = villager(h, 5);
        h.run("/tag Steve add HH.Time.Rewinding");
        h.tick(1);
        // The three locked targets are Steve and the two villagers.
        assertTrue(s.getReceived().contains("Rewind: locked 3 fate(s). Release to fold them back."));
        // After the lock, Steve moves, drops to food 4 and takes 6 damage; v is moved and hurt,
        // and doomed is killed.
        h.run("move 30 64 30");
        s.getFoodData().setFoodLevel(4);
        h.hurt(s, 6, "generic", null);
        v.setPos(9, 64, 9);
        h.hurt(v, 5, "generic", null);
        h.hurt(doomed, 100, "generic", null);
        h.tick(19);
        assertTrue(s.getReceived().contains("Rewinding… 3 fate(s) locked — release to restore"));
        h.run("/tag Steve remove HH.Time.Rewinding");
        h.tick(1);
        // The dead villager counts as lost; the other two are restored.
        assertTrue(s.getReceived().contains("Rewind: restored 2 being(s), 1 lost to death. Time folds back."));
        assertEquals(0, s.getX());
        assertEquals(20, s.getHealth());
        assertEquals(20, s.getFoodData().getFoodLevel());
        assertEquals(3, v.getZ());
        assertEquals(0, v.getX());
        assertEquals(20, v.getHealth());
        // Day time 1000 plus 21 ticks is 1021, and rewinding 200 gives 821; the clamp test below
        // fits the same rule.
        assertEquals(821, h.server().overworld().getDayTime());
    }

    // TimeRewind: health floor of 1, each level's day time steps back, clamped at 0
    @Test
    void rewindFloorAndClamp() {
        Host h = stone();
        ServerPlayer s = h.steve();
        ServerLevel[] levels = h.server().getAllLevels().toArray(new ServerLevel[0]);
        levels[0].setDayTime(150);
        levels[1].setDayTime(500);
        // Health 0.5 at lock time comes back as 1, so restored health is never below 1.
        s.setHealth(0.5f);
        h.run("/tag Steve add HH.Time.Rewinding");
        h.tick(1);
        s.setHealth(20);
        h.run("/tag Steve remove HH.Time.Rewinding");
        h.tick(1);
        assertEquals(1, s.getHealth());
        assertEquals(0, levels[0].getDayTime());
        // 500 + 2 ticks - 200 = 302, while 150 + 2 - 200 would be negative and is clamped to 0.
        assertEquals(302, levels[1].getDayTime());
    }

    // job 29
    @Test
    void ageBeam() {
        Host h = stone();
        LivingEntity v = villager(h, 3);
        h.run("look 0 65 3");
        h.run("/tag Steve add HH.Time.AgingBeam");
        // No pulse for 3 ticks; the 4th sets the scale to 0.88, deals 2 damage (20 to 18) and
        // sends the base-scale command.
        h.tick(3);
        assertFalse(v.getPersistentData().contains(AGE));
        h.tick(1);
        assertEquals(0.88f, v.getPersistentData().m_128457_(AGE));
        assertEquals(18, v.getHealth());
        assertTrue(h.output().contains("[command] execute as " + v.getUUID() + " run scale set pehkui:base 0.88 @s"));
        h.run("/tag Steve remove HH.Time.AgingBeam");
        // Removing the tag clears the scale, adds the heal effect tag and resets base scale.
        h.tick(1);
        assertFalse(v.getPersistentData().contains(AGE));
        assertTrue(v.getTags().contains("HH.Fx.Heal"));
        assertTrue(h.output().contains("[command] execute as " + v.getUUID() + " run scale reset pehkui:base @s"));
    }

    // TimeAgeBeam: death at 0.06, and a caster's target is released when the beam moves off it
    @Test
    void ageBeamKillAndRelease() {
        Host h = stone();
        LivingEntity v = villager(h, 3), w = villager(h, -3);
        // Starting at 0.07, one pulse gives 0.07 × 0.88 = 0.0616 and the villager lives. The next
        // gives about 0.0542, below 0.06, and it dies.
        v.getPersistentData().m_128350_(AGE, 0.07f);
        h.run("look 0 65 3");
        h.run("/tag Steve add HH.Time.AgingBeam");
        h.tick(4);
        assertTrue(v.isAlive());
        assertEquals(0.0616f, v.getPersistentData().m_128457_(AGE), 1e-6);
        h.tick(4);
        assertFalse(v.isAlive());
        h.run("look 0 65 -3");
        h.tick(4);
        assertEquals(0.88f, w.getPersistentData().m_128457_(AGE));
        // When the view leaves w, w is released within 8 ticks: its scale key goes, it gets the
        // heal tag, and Steve gets "no target".
        h.run("look 10 65 0");
        h.tick(8);
        assertFalse(w.getPersistentData().contains(AGE));
        assertTrue(w.getTags().contains("HH.Fx.Heal"));
        assertTrue(h.steve().getReceived().contains("Age beam: no target"));
    }
}
