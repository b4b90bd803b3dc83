/*
 * Tests the Space Stone's Spatial Coordinates teleport, the Infinity ward and the Compress pull,
 * and also SpaceWarpArm and SpaceCoordParser directly. Arming is kept in two places that the tests
 * keep in step: the static SESSION map from player UUID to an epoch-millis deadline, reached by
 * reflection, and the HHSpaceWarpUntil long in persistent data. An armed player sends coordinates
 * through /hhspace or plain chat, which teleports and disarms. Expiry is simulated by writing a
 * past time to both stores.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import host.Host;
import net.elmenia.elmenia.stone.SpaceCoordParser;
import net.elmenia.elmenia.stone.SpaceWarpArm;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

class SpaceStoneTest {
    static final String ARMED = "HH.Space.WarpArmed", UNTIL = "HHSpaceWarpUntil";

    static Host stone() {
        Host h = new Host();
        h.run("/superpower add hawksheroes:space_stone Steve");
        return h;
    }

    /**
     * Returns the dimension id as text, for example "minecraft:the_nether".
     */
    static String dim(Entity e) {
        return e.level().dimension().location().toString();
    }

    /**
     * Returns the live static map and not a copy, so puts here change what the code under test
     * sees.
     */
    @SuppressWarnings("unchecked")
    static Map<UUID, Long> session() throws Exception {
        Field f = SpaceWarpArm.class.getDeclaredField("SESSION");
        f.setAccessible(true);
        return (Map<UUID, Long>) f.get(null);
    }

    // job 4
    @Test
    void hhspaceCommand() {
        Host h = new Host();
        ServerPlayer s = h.steve();
        h.run("/hhspace 5 64 5");
        assertTrue(s.getReceived().contains("Arm Spatial Coordinates first (Space Stone ability)."));
        // The armed tag alone, without the stone, gives the "Hold the Space Stone." reply and
        // removes the tag.
        h.run("/tag Steve add " + ARMED);
        h.run("/hhspace 5 64 5");
        assertTrue(s.getReceived().contains("Hold the Space Stone."));
        assertFalse(s.getTags().contains(ARMED));
        h.run("/superpower add hawksheroes:space_stone Steve");
        h.run("/tag Steve add HH.Space.WarpPulse");
        h.tick(1);
        // The bad dimension token gets the usage hint but keeps the arm, so Steve can retry.
        h.run("/hhspace 1 2 3 a+b");
        assertTrue(s.getReceived().contains("Bad coords. Example: /hhspace 90 90 90 overworld"));
        assertTrue(s.getTags().contains(ARMED));
        h.run("/hhspace 5 64 -5 nether");
        assertEquals("minecraft:the_nether", dim(s));
        assertEquals(-5, s.getZ());
        assertTrue(s.getReceived().contains("Spatial Coordinates: arrived minecraft:the_nether 5.0 64.0 -5.0"));
        assertFalse(s.getTags().contains(ARMED));
    }

    // job 23
    @Test
    void spatialCoordinatesByChat() throws Exception {
        Host h = stone();
        ServerPlayer s = h.steve();
        h.run("/tag Steve add HH.Space.WarpPulse");
        h.tick(40);
        assertTrue(s.getTags().contains(ARMED));
        assertTrue(s.getReceived().contains("Coords armed — chat: 90 90 90  (no /)"));
        // "12 abc" gets the invalid-coords hint and is held back from chat, while "hello there" is
        // broadcast as usual.
        h.chat("12 abc");
        assertTrue(s.getReceived().contains("Invalid coords. Example: 90 90 90"));
        assertFalse(h.output().contains("<Steve> 12 abc"));
        h.chat("hello there");
        assertTrue(h.output().contains("<Steve> hello there"));
        h.chat("100 70 -20 nether");
        assertFalse(h.output().contains("<Steve> 100 70"));
        assertEquals("minecraft:the_nether", dim(s));
        assertEquals(100, s.getX());
        assertEquals(70, s.getY());
        assertTrue(s.getReceived().contains("Spatial Coordinates: arrived minecraft:the_nether 100.0 70.0 -20.0"));
        assertFalse(s.getTags().contains(ARMED));
        h.run("/tag Steve add HH.Space.WarpPulse");
        h.tick(1);
        // The same past timestamp goes into the session map and persistent data; two ticks then
        // give exactly one expiry message.
        long past = System.currentTimeMillis() - 1;
        session().put(s.getUUID(), past);
        s.getPersistentData().m_128356_(UNTIL, past);
        h.tick(2);
        assertEquals(1, s.getReceived().stream().filter("Spatial Coordinates expired."::equals).count());
        assertFalse(s.getTags().contains(ARMED));
        // Once expired, a coordinate line is plain chat again.
        h.chat("1 2 3");
        assertTrue(h.output().contains("<Steve> 1 2 3"));
    }

    // job 24
    @Test
    void infinity() {
        Host h = stone();
        ServerPlayer s = h.steve();
        h.run("/tag Steve add HH.Space.Infinity");
        h.tick(40);
        assertTrue(s.getReceived().contains("Infinity active"));
        // 5 generic damage is absorbed (health stays 20) and 5 magic damage lands (20 to 15).
        h.run("hurt me 5 generic");
        assertEquals(20, s.getHealth());
        h.run("hurt me 5 magic");
        assertEquals(15, s.getHealth());
        h.run("/superpower remove hawksheroes:space_stone Steve");
        h.tick(1);
        assertFalse(s.getTags().contains("HH.Space.Infinity"));
    }

    // job 25
    @Test
    void compress() {
        Host h = stone();
        ServerPlayer s = h.steve();
        Entity z = h.spawn("zombie", 0, 64, 10, null);
        h.run("look 0 65 10");
        h.run("/tag Steve add HH.Space.Compressing");
        // Nothing is pulled in the first 3 ticks; the 4th moves the zombie 0.85 forward and 0.2 up
        // in its own frame while it faces Steve's eyes, which draws it toward him.
        h.tick(3);
        assertFalse(h.output().contains("facing entity"));
        h.tick(1);
        assertTrue(h.output().contains("[command] execute as " + z.getUUID() + " at @s facing entity " + s.getUUID()
                + " eyes run tp @s ^ ^0.2 ^0.85"));
        assertTrue(z.getTags().contains("HH.Fx.Portal"));
        assertTrue(s.getReceived().contains("Compress"));
        // With the view turned away from the zombie, 16 more ticks give the no-target message.
        h.run("look 0 65 -10");
        h.tick(16);
        assertTrue(s.getReceived().contains("Compress — no target"));
    }

    // SpaceWarpArm.isArmed: rebuild from persistent data, expiry, re-arm from the tag
    @Test
    void isArmedSideEffects() throws Exception {
        Host h = new Host();
        ServerPlayer s = h.steve();
        assertFalse(SpaceWarpArm.isArmed(s));
        long soon = System.currentTimeMillis() + 5000;
        // Only the persisted deadline is set. isArmed accepts it and rebuilds the session entry
        // with the same value.
        s.getPersistentData().m_128356_(UNTIL, soon);
        assertTrue(SpaceWarpArm.isArmed(s));
        assertEquals(soon, session().get(s.getUUID()));
        // An expired session entry wins over the armed tag: isArmed returns false and clears the
        // tag, the session and the persisted key.
        session().put(s.getUUID(), System.currentTimeMillis() - 1);
        s.addTag(ARMED);
        assertFalse(SpaceWarpArm.isArmed(s));
        assertFalse(s.getTags().contains(ARMED));
        assertFalse(SpaceWarpArm.hasSession(s.getUUID()));
        assertFalse(s.getPersistentData().contains(UNTIL));
        // With no session left, the tag alone starts a fresh arm about 30 s long, written to both
        // stores with the same value.
        s.addTag(ARMED);
        assertTrue(SpaceWarpArm.isArmed(s));
        long until = s.getPersistentData().m_128454_(UNTIL);
        assertTrue(until > System.currentTimeMillis() + 29000);
        assertEquals(until, session().get(s.getUUID()));
    }

    // SpaceCoordParser: each form, both dimension positions, the null cases
    @Test
    void coordParser() {
        // Spaces around the input are trimmed, and the default dimension is used when none is
        // given.
        var p = SpaceCoordParser.parse(" 1 -2.5 3 ", "minecraft:overworld");
        assertEquals(new SpaceCoordParser.ParsedCoords(1, -2.5, 3, "minecraft:overworld"), p);
        // The dimension may come before the numbers, and the alias "nether" resolves to
        // minecraft:the_nether.
        assertEquals(new SpaceCoordParser.ParsedCoords(10, 64, 10, "minecraft:the_nether"),
                SpaceCoordParser.parse("nether 10 64 10", "d"));
        // Decimals and exponent notation such as 1.0E7 are accepted.
        assertEquals(new SpaceCoordParser.ParsedCoords(90, 90, 1.0E7, "minecraft:overworld"),
                SpaceCoordParser.parse("90.0 90.0 1.0E7 overworld", "d"));
        assertEquals("minecraft:the_end", SpaceCoordParser.parse("1 2 3 END", "d").dim());
        assertEquals("mymod:moon", SpaceCoordParser.parse("mymod:moon 1 2 3", "d").dim());
        // A leading dot (".5" gives 0.5) and a plus sign are accepted.
        assertEquals(0.5, SpaceCoordParser.parse(".5 +1 -0.0", "d").x());
        // Each of these parses to null: the wrong number of tokens, a dimension between numbers,
        // two dimensions, a bad token, or a half-written exponent.
        for (String bad : new String[] {"", "1 2", "1 2 3 4", "1 2 3 a+b", "1 nether 2 3", "a+b 1 2 3",
                "1 2 x", "nether 1 2", "1 2 3 nether end", "1e 2 3"}) {
            assertNull(SpaceCoordParser.parse(bad, "d"), bad);
        }
        assertNull(SpaceCoordParser.parse(null, "d"));
        // resolveDim maps aliases, gives a bare name the minecraft namespace, lowercases the
        // namespace, and returns null for blank, null or three-part ids.
        assertEquals("minecraft:overworld", SpaceCoordParser.resolveDim("ow"));
        assertEquals("minecraft:the_nether", SpaceCoordParser.resolveDim("the_nether"));
        assertEquals("minecraft:the_end", SpaceCoordParser.resolveDim("minecraft:the_end"));
        assertEquals("minecraft:moon", SpaceCoordParser.resolveDim("moon"));
        assertEquals("mymod:moon", SpaceCoordParser.resolveDim("MyMod:moon"));
        assertNull(SpaceCoordParser.resolveDim(" "));
        assertNull(SpaceCoordParser.resolveDim(null));
        assertNull(SpaceCoordParser.resolveDim("a:b:c"));
    }
}
