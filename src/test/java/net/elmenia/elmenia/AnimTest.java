/*
 * Checks DcAnim's two kinds of tag on Steve. Pulse tags count down in persistent data and vanish
 * at zero. Held tags follow a source tag, and their pose tag and flag are cleared once the source
 * tag is gone.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.Host;
import net.elmenia.elmenia.anim.DcAnim;
import net.minecraft.server.level.ServerPlayer;

class AnimTest {
    // job 43
    @Test
    void pulsesCountDownAndHeldTagsSwitch() {
        Host h = new Host();
        ServerPlayer me = h.steve();
        h.run("/superpower add hawksheroes:power_stone Steve");
        h.run("spawn zombie 0 64 4");
        h.run("look 0 65 4");
        h.run("/tag Steve add HH.Power.NullifyPulse");
        h.tick(1);
        assertTrue(me.getTags().containsAll(java.util.List.of("HH.Anim.Cast", "HH.Pose.Cast", "HH.Anim.TpOnly")));
        // The counter reads 14 after the tick that set it. The Cast tag stays through 13 more
        // ticks and is gone on the next one, and its "DcAnimPulse.CAST" key goes with it.
        assertEquals(14, me.getPersistentData().m_128451_("DcAnimPulse.CAST"));
        h.tick(13);
        assertTrue(me.getTags().contains("HH.Anim.Cast"));
        h.tick(1);
        assertFalse(me.getTags().contains("HH.Anim.Cast") || me.getTags().contains("HH.Pose.Cast"));
        assertFalse(me.getPersistentData().m_128441_("DcAnimPulse.CAST"));
        h.run("/tag Steve add HH.Time.AgingBeam");
        h.tick(1);
        assertTrue(me.getTags().contains("HH.Anim.Aim") && me.getTags().contains("HH.Pose.Aim"));
        // Holding the aim replaces the TpOnly tag that came with the cast.
        assertFalse(me.getTags().contains("HH.Anim.TpOnly"));
        assertTrue(me.getPersistentData().m_128471_("DcAnimHeld.AIM"));
        h.run("/tag Steve remove HH.Time.AgingBeam");
        h.tick(1);
        assertFalse(me.getTags().contains("HH.Anim.Aim") || me.getTags().contains("HH.Pose.Aim"));
        assertFalse(me.getPersistentData().m_128441_("DcAnimHeld.AIM"));
    }

    @Test
    void pulseLastsAtLeastOneTickAndOutlivesHeldTag() {
        Host h = new Host();
        ServerPlayer me = h.steve();
        DcAnim.pulse(me, DcAnim.Id.LEAP, 0);
        // Lengths of 0 and -5 are both raised to 1.
        DcAnim.pulse(me, DcAnim.Id.LAND, -5);
        assertEquals(1, me.getPersistentData().m_128451_("DcAnimPulse.LEAP"));
        assertEquals(1, me.getPersistentData().m_128451_("DcAnimPulse.LAND"));
        assertTrue(me.getTags().contains("HH.Anim.Leap") && me.getTags().contains("HH.Anim.Land"));
        h.run("/tag Steve add HH.Reality.Distorting");
        // Both 1-tick pulses end after a single tick.
        h.tick(1);
        assertFalse(me.getTags().contains("HH.Anim.Leap") || me.getTags().contains("HH.Anim.Land"));
        DcAnim.pulse(me, DcAnim.Id.CAST, 3);
        h.run("/tag Steve remove HH.Reality.Distorting");
        // A 3-tick pulse set outside a tick is still present after one tick and is gone two ticks
        // later.
        h.tick(1);
        assertTrue(me.getTags().contains("HH.Anim.Cast"));
        h.tick(2);
        assertFalse(me.getTags().contains("HH.Anim.Cast"));
    }
}
