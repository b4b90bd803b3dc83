/*
 * Drives the Mind Stone abilities through a Host by running commands, advancing ticks and
 * searching the collected output. It covers /hhlocate and chat-driven Psychic Locate, astral
 * projection into spectator mode, Dominate on nearby mobs and a player, the dominated player's
 * camera, and the beam's glow team. Timed states are ended early by expire, which moves a deadline
 * into the past so that one more tick lets the server notice.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import host.Host;
import net.elmenia.elmenia.client.MindDominateClient;
import net.elmenia.elmenia.stone.MindAbilities;
import net.minecraft.client.CameraType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

class MindStoneTest {
    /**
     * The server command that both locate paths must issue for the request "fortress nether".
     */
    static final String LOCATE = "[command] execute in minecraft:the_nether run locate structure minecraft:fortress";

    @SuppressWarnings("unchecked")
    static void expire(Class<?> owner, String map, ServerPlayer p, String key) throws Exception {
        Field f = owner.getDeclaredField(map);
        f.setAccessible(true);
        long past = System.currentTimeMillis() - 1000;
        ((Map<UUID, Long>) f.get(null)).put(p.getUUID(), past);
        p.getPersistentData().m_128356_(key, past);
    }

    /**
     * Grants the Mind Stone and fires the locate pulse tag. The single tick is what lets the
     * LocateArmed tag appear before the tests check for it.
     */
    static Host armed() {
        Host h = new Host();
        h.run("/superpower add hawksheroes:mind_stone Steve");
        h.run("/tag Steve add HH.Mind.LocatePulse");
        h.tick(1);
        return h;
    }

    static String team(Host h, Entity e) {
        var t = h.server().m_129896_().m_83500_(e.m_6302_());
        return t == null ? null : t.getName();
    }

    // job 3
    @Test
    void hhlocateCommand() {
        Host h = new Host();
        h.run("/hhlocate fortress nether");
        assertTrue(h.output().contains("[chat Steve] Arm Psychic Locate first (Mind Stone)."));
        h = armed();
        // A malformed structure name only gets the usage example and leaves the arm in place,
        // while the valid call below issues the locate and consumes the arm.
        h.run("/hhlocate fort?ress");
        assertTrue(h.output().contains("[chat Steve] Example: /hhlocate fortress nether"));
        assertTrue(h.steve().getTags().contains("HH.Mind.LocateArmed"));
        h.run("/hhlocate fortress nether");
        assertTrue(h.output().contains(LOCATE));
        assertFalse(h.steve().getTags().contains("HH.Mind.LocateArmed"));
        h.run("/tag Steve add HH.Mind.LocatePulse");
        h.tick(1);
        h.run("/superpower remove hawksheroes:mind_stone Steve");
        h.run("/hhlocate fortress");
        assertTrue(h.output().contains("[chat Steve] Hold the Mind Stone."));
        assertFalse(h.steve().getTags().contains("HH.Mind.LocateArmed"));
    }

    // job 5
    @Test
    void psychicLocate() throws Exception {
        Host h = armed();
        ServerPlayer s = h.steve();
        assertTrue(s.getTags().contains("HH.Mind.LocateArmed"));
        long until = s.getPersistentData().m_128454_("HHMindLocateUntil");
        // The arm lasts 30 000 ms from now, with 2 s of slack for the time the test itself takes.
        assertTrue(Math.abs(until - System.currentTimeMillis() - 30_000) < 2000);
        // armed() already ticked once, so the action bar hint is absent after 39 ticks in all and
        // appears on the 40th.
        h.tick(38);
        assertFalse(h.output().contains("[actionbar Steve] Locate armed"));
        h.tick(1);
        assertTrue(h.output().contains("[actionbar Steve] Locate armed — chat: fortress nether"));
        // Unrelated chat is broadcast as usual. Chat that looks like a request but doesn't parse
        // is swallowed and answered with the example, and a valid request is swallowed, runs the
        // locate and disarms.
        h.run("hello there!");
        assertTrue(h.output().contains("<Steve> hello there!"));
        h.run("fortress:x:y");
        assertTrue(h.output().contains("[chat Steve] Example: fortress nether"));
        assertFalse(h.output().contains("<Steve> fortress:x:y"));
        h.run("fortress nether");
        assertTrue(h.output().contains(LOCATE));
        assertFalse(h.output().contains("<Steve> fortress nether"));
        assertFalse(s.getTags().contains("HH.Mind.LocateArmed"));
        h.run("/tag Steve add HH.Mind.LocatePulse");
        h.tick(1);
        // Re-arms, then pushes the deadline into the past; one tick later the player is told it
        // expired and the tag is gone.
        expire(MindAbilities.class, "LOCATE_ARM", s, "HHMindLocateUntil");
        h.tick(1);
        assertTrue(h.output().contains("[chat Steve] Psychic Locate expired."));
        assertFalse(s.getTags().contains("HH.Mind.LocateArmed"));
        h.run("/tag Steve add HH.Mind.LocatePulse");
        h.tick(1);
        h.run("/superpower remove hawksheroes:mind_stone Steve");
        h.tick(1);
        assertFalse(s.getTags().contains("HH.Mind.LocateArmed"));
        assertFalse(s.getPersistentData().m_128441_("HHMindLocateUntil"));
    }

    // job 6
    @Test
    void astralProjection() throws Exception {
        Host h = new Host();
        ServerPlayer s = h.steve();
        h.run("mode creative");
        h.run("/tag Steve add HH.Mind.SpectatorPulse");
        h.tick(1);
        assertEquals(GameType.CREATIVE, s.getGameMode());
        h.run("/superpower add hawksheroes:mind_stone Steve");
        h.run("/tag Steve add HH.Mind.SpectatorPulse");
        h.tick(1);
        assertEquals(GameType.SPECTATOR, s.getGameMode());
        assertTrue(h.output().contains("[actionbar Steve] Astral mind — 10s spectator"));
        h.tick(18);
        assertTrue(h.output().contains("[actionbar Steve] Astral mind — 10s left"));
        assertEquals(GameType.SPECTATOR, s.getGameMode());
        expire(MindAbilities.class, "SPECTATE", s, "HHMindSpectateUntil");
        // Past the deadline the player is put back into creative, the mode held before projecting,
        // and the Spectating tag is removed.
        h.tick(1);
        assertEquals(GameType.CREATIVE, s.getGameMode());
        assertTrue(h.output().contains("[actionbar Steve] Returned to body"));
        assertFalse(s.getTags().contains("HH.Mind.Spectating"));
    }

    // job 7
    @Test
    void dominate() {
        Host h = new Host();
        ServerPlayer s = h.steve();
        s.m_6756_(100);
        // The targets are a zombie 5 blocks away, a villager, a zombie 30 blocks away and the
        // player Alex 3 blocks away. Only the near zombie and Alex are expected to be taken, which
        // gives the counts of 1 and 1 in the summary line.
        LivingEntity zombie = (LivingEntity) h.spawn("zombie", 5, 64, 0, null);
        Entity villager = h.spawn("villager", 6, 64, 0, null);
        Entity far = h.spawn("zombie", 30, 64, 0, null);
        ServerPlayer alex = (ServerPlayer) h.spawn("player", 3, 64, 0, "Alex");
        h.run("ability hawksheroes:mind_dominate");
        // The cast costs Steve: 18 health and 50 total experience remain afterwards.
        assertEquals(18.0f, s.getHealth());
        assertEquals(50, s.getTotalExperience());
        assertEquals(s.getUUID().toString(), zombie.getPersistentData().m_128461_("OwnerName"));
        assertTrue(zombie.getTags().contains("HH.Mind.Thrall"));
        assertFalse(villager.getPersistentData().m_128441_("OwnerName"));
        assertFalse(far.getPersistentData().m_128441_("OwnerName"));
        assertTrue(alex.hasEffect(MobEffects.f_19597_) && alex.hasEffect(MobEffects.f_19610_));
        assertEquals(14.0f, alex.getHealth());
        assertTrue(alex.getTags().contains("HH.Mind.Dominated"));
        long until = alex.getPersistentData().m_128454_("HHMindDominatedUntil");
        assertTrue(Math.abs(until - System.currentTimeMillis() - 8000) < 2000);
        assertTrue(h.output().contains("[chat Steve] Dominate: 1 thrall(s), 1 mind(s) seized."));
    }

    // job 8
    @Test
    void dominatedCamera() throws Exception {
        // Runs before the Host is built, so whatever MindDominateClient keeps is reset before this
        // test's ticks.
        MindDominateClient.clear();
        Host h = new Host();
        h.spawn("player", 2, 64, 0, "Alex");
        var opts = h.client().f_91066_;
        h.tick(3);
        assertEquals(CameraType.FIRST_PERSON, opts.m_92176_());
        // Alex dominates Steve. Steve's client camera goes from first person to third-person back
        // after one tick, and to third-person front four ticks later.
        h.run("as Alex ability hawksheroes:mind_dominate");
        h.tick(1);
        assertEquals(CameraType.THIRD_PERSON_BACK, opts.m_92176_());
        h.tick(4);
        assertEquals(CameraType.THIRD_PERSON_FRONT, opts.m_92176_());
        expire(MindAbilities.class, "DOMINATED", h.steve(), "HHMindDominatedUntil");
        h.tick(1);
        assertFalse(h.steve().getTags().contains("HH.Mind.Dominated"));
        // After the domination ends, the camera is sampled and must stay unchanged for four more
        // ticks, showing that the switching has stopped.
        CameraType cam = opts.m_92176_();
        h.tick(4);
        assertEquals(cam, opts.m_92176_());
    }

    // job 9
    @Test
    void mindBeamGlow() {
        Host h = new Host();
        Entity a = h.spawn("zombie", 0, 64, 8, null);
        LivingEntity b = (LivingEntity) h.spawn("zombie", 8, 64, 0, null);
        h.run("/superpower add hawksheroes:mind_stone Steve");
        h.run("/tag Steve add HH.Mind.Beaming");
        // Zombie a stands at (0,64,8) and b at (8,64,0). Aiming one block above a's feet marks a
        // and leaves b unmarked.
        h.run("look 0 65 8");
        h.tick(2);
        assertTrue(((LivingEntity) a).hasEffect(MobEffects.f_19619_));
        assertEquals("HH.Glow.Mind", team(h, a));
        assertNull(team(h, b));
        h.run("look 8 65 0");
        h.tick(2);
        assertFalse(((LivingEntity) a).hasEffect(MobEffects.f_19619_));
        assertNull(team(h, a));
        assertEquals("HH.Glow.Mind", team(h, b));
        h.run("/tag Steve remove HH.Mind.Beaming");
        h.tick(1);
        assertFalse(b.hasEffect(MobEffects.f_19619_));
        assertNull(team(h, b));
        h.run("/tag Steve add HH.Mind.Beaming");
        h.tick(2);
        assertEquals("HH.Glow.Mind", team(h, b));
        h.run("/superpower remove hawksheroes:mind_stone Steve");
        h.tick(1);
        assertNull(team(h, b));
        // Removing the stone clears the team through two logged commands: one for entities within
        // 48 blocks of Steve and one for Steve himself.
        assertTrue(h.output().contains("[command] execute as " + h.steve().getUUID() + " at @s run team leave @e[team=HH.Glow.Mind,distance=..48]"));
        assertTrue(h.output().contains("[command] execute as " + h.steve().getUUID() + " run team leave @s[team=HH.Glow.Mind]"));
    }
}
