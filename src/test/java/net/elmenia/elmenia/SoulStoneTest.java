/*
 * Tests the Soul Stone's Glass Ball. A pulse tag arms Steve and lists the other online players in
 * chat; his next chat line picks one by number or exact name. He then views that player for a set
 * time and is put back at his own position, dimension and rotation. Timeouts are forced with
 * MindStoneTest.expire instead of waiting in real time. The tests check which chat lines are held
 * back as selections and which reach public output.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.Host;
import net.elmenia.elmenia.stone.SoulGlassArm;
import net.elmenia.elmenia.stone.SpaceWarpArm;
import net.minecraft.server.level.ServerPlayer;

class SoulStoneTest {
    static final String ARMED = "HH.Soul.GlassArmed", VIEWING = "HH.Soul.GlassViewing";

    /**
     * Other players spawn before the stone is granted, so they are online when the pulse builds
     * its list; the tests expect them numbered in argument order.
     */
    static Host armed(String... others) {
        Host h = new Host();
        for (String o : others) h.spawn("player", 3, 64, 0, o);
        h.run("/superpower add hawksheroes:soul_stone Steve");
        h.run("/tag Steve add HH.Soul.GlassPulse");
        h.tick(1);
        return h;
    }

    /**
     * Counts exact matches, so the tests can check how often a message was sent.
     */
    static long count(ServerPlayer p, String msg) {
        return p.getReceived().stream().filter(msg::equals).count();
    }

    // job 26
    @Test
    void glassBall() throws Exception {
        Host h = armed("Alex");
        ServerPlayer s = h.steve(), alex = (ServerPlayer) h.entity("Alex");
        assertTrue(s.getReceived().contains("1. Alex"));
        assertTrue(s.getReceived().contains("Chat a number or exact name from the list."));
        assertTrue(s.getTags().contains(ARMED));
        // The arm deadline is stored in epoch millis and must lie more than 29000 ms ahead, which
        // gives about a 30-second window.
        assertTrue(s.getPersistentData().m_128454_("HHSoulGlassUntil") > System.currentTimeMillis() + 29000);
        // Alex is sent to the nether, so viewing him has to move Steve across dimensions.
        SpaceWarpArm.doWarp(alex, 30, 70, 30, "nether");
        // Yaw is set before viewing so that the final check can confirm the rotation comes back as
        // 45.0.
        s.setYRot(45);
        h.chat("1");
        assertFalse(h.output().contains("<Steve> 1"));
        // s.m_8954_() is expected to be Alex while viewing and Steve again once viewing ends.
        assertSame(alex, s.m_8954_());
        assertSame(alex.level(), s.level());
        assertTrue(s.getTags().contains(VIEWING));
        assertFalse(s.getTags().contains(ARMED));
        assertTrue(s.getReceived().contains("Glass Ball: viewing Alex for 10s"));
        h.tick(19);
        assertTrue(s.getReceived().contains("Glass Ball — 10s left"));
        // Sets the VIEW deadline in the past, so the next tick ends the viewing.
        MindStoneTest.expire(SoulGlassArm.class, "VIEW", s, "HHSoulGlassViewUntil");
        h.tick(1);
        assertSame(s, s.m_8954_());
        assertFalse(s.getTags().contains(VIEWING));
        assertSame(h.server().overworld(), s.level());
        assertNotSame(s.level(), alex.level());
        // Steve must be back at exactly 0, 64, 0 with yaw 45 in the overworld, even though Alex
        // stayed in the nether.
        assertEquals("0.0 64.0 0.0 45.0", s.getX() + " " + s.getY() + " " + s.getZ() + " " + s.getYRot());
        h.chat("hi all");
        assertTrue(h.output().contains("<Steve> hi all"));
    }

    // SoulGlassArm: number and name, bad (kept), missing (kept)
    @Test
    void selectRules() {
        Host h = armed("Alex", "Bob");
        ServerPlayer s = h.steve();
        assertTrue(s.getReceived().contains("2. Bob"));
        // "3" and "0" fall outside a two-entry list, and "alex" fails because names must match
        // exactly. These four hints plus the one from arming make 5.
        for (String bad : new String[] {"zz", "3", "0", "alex"}) h.chat(bad);
        assertEquals(5, count(s, "Chat a number or exact name from the list."));
        h.chat("who is there");
        assertTrue(h.output().contains("<Steve> who is there"));
        assertTrue(s.getTags().contains(ARMED));
        // Alex is killed with 100 damage, so picking him yields "no longer here"; the line is held
        // back and Steve stays armed.
        h.hurt(h.entity("Alex"), 100, "generic", null);
        h.chat("Alex");
        assertTrue(s.getReceived().contains("Alex is no longer here."));
        assertFalse(h.output().contains("<Steve> Alex"));
        assertTrue(s.getTags().contains(ARMED));
        h.chat("Bob");
        assertSame(h.entity("Bob"), s.m_8954_());
        // A successful pick disarms, so calling trySelect again returns "not_armed".
        assertEquals("not_armed", SoulGlassArm.trySelect(s, "Bob"));
    }

    // SoulGlassArm: expiry, stone lost, nobody online, pulse without the stone
    @Test
    void armLifecycle() throws Exception {
        Host h = armed("Alex");
        ServerPlayer s = h.steve();
        // After the ARM deadline is forced, 3 ticks produce exactly one expiry message, so expiry
        // is not repeated on each tick.
        MindStoneTest.expire(SoulGlassArm.class, "ARM", s, "HHSoulGlassUntil");
        h.tick(3);
        assertEquals(1, count(s, "Glass Ball expired."));
        assertFalse(s.getTags().contains(ARMED));
        h.run("/tag Steve add HH.Soul.GlassPulse");
        h.tick(1);
        h.chat("Alex");
        // Losing the stone while viewing Alex ends the viewing and returns the camera to Steve
        // within one tick.
        h.run("/superpower remove hawksheroes:soul_stone Steve");
        h.tick(1);
        assertSame(s, s.m_8954_());
        assertFalse(s.getTags().contains(VIEWING));
        // A pulse without the stone uses up the pulse tag without arming. The list count stays at
        // 2, from the two earlier arms.
        h.run("/tag Steve add HH.Soul.GlassPulse");
        h.tick(1);
        assertFalse(s.getTags().contains("HH.Soul.GlassPulse"));
        assertFalse(s.getTags().contains(ARMED));
        assertEquals(2, count(s, "1. Alex"));
        Runnable armThenLose = () -> {
            h.run("/superpower add hawksheroes:soul_stone Steve");
            h.run("/tag Steve add HH.Soul.GlassPulse");
            h.tick(1);
            h.run("/superpower remove hawksheroes:soul_stone Steve");
        };
        armThenLose.run();
        // Losing the stone and then ticking clears the armed tag.
        h.tick(1);
        assertFalse(s.getTags().contains(ARMED));
        armThenLose.run();
        // Without a tick, "1" is still broadcast as plain chat, so the selection itself checks for
        // the stone.
        h.chat("1");
        assertTrue(h.output().contains("<Steve> 1"));
        assertFalse(s.getTags().contains(ARMED));
        Host solo = armed();
        assertTrue(solo.steve().getReceived().contains("Glass Ball: no other players online."));
        assertFalse(solo.steve().getTags().contains(ARMED));
    }
}
