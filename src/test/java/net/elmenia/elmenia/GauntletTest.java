/*
 * Exercises the gauntlet end to end on a scripted host. It covers socketing stones into the
 * offhand gauntlet, status, unsocket, the Snap and Blip, absorb and phasing damage rules, timed
 * states, experience strain, unequipping, and the id and NBT helpers. The static helpers are
 * shared with GauntletAbilitiesTest. wielder builds a player with the first n stones socketed.
 * pulse and fire add tags, tick once and slice out the new output. temp and nbt read internal
 * state directly.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.Host;
import net.elmenia.elmenia.gauntlet.GauntletDustStore;
import net.elmenia.elmenia.gauntlet.GauntletIds;
import net.elmenia.elmenia.gauntlet.GauntletNbt;
import net.elmenia.elmenia.gauntlet.GauntletTempState;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.threetag.palladium.power.SuperpowerUtil;

class GauntletTest {
    /**
     * Socket order used by wielder, so wielder(2) sockets space and power. It also matches the
     * order of the status line and of the keys in a fresh gauntlet tag.
     */
    static final String[] K = {"space", "power", "mind", "reality", "soul", "time"};

    /**
     * Each stone is put in the main hand and socketed by a Socket pulse, which consumes it, while
     * the gauntlet stays in the offhand.
     */
    static Host wielder(int stones) {
        Host h = new Host();
        h.run("/superpower add hawksheroes:infinity_gauntlet Steve");
        h.run("/tag Steve add HH.Gauntlet.Wielder");
        h.run("hold offhand hawksheroes:infinity_gauntlet");
        for (int i = 0; i < stones; i++) {
            h.run("hold mainhand hawksheroes:" + K[i] + "_stone");
            pulse(h, "Socket");
        }
        return h;
    }

    static String pulse(Host h, String p) {
        return fire(h, "HH.Gauntlet." + p + "Pulse");
    }

    /**
     * Records the output length before adding the tags and ticking once, then returns only what
     * that tick printed. With no tags it just advances one tick.
     */
    static String fire(Host h, String... tags) {
        int n = h.output().length();
        for (String t : tags) h.run("/tag Steve add " + t);
        h.tick(1);
        return h.output().substring(n);
    }

    /**
     * Reads a private static map of GauntletTempState by field name through reflection. Keys are
     * handled as Object and matched by their string form.
     */
    @SuppressWarnings("unchecked")
    static Map<Object, Long> temp(String name) throws Exception {
        Field f = GauntletTempState.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Map<Object, Long>) f.get(null);
    }

    static CompoundTag nbt(Host h) {
        return GauntletNbt.get(h.steve().m_21206_());
    }

    // job 30
    @Test
    void statusReportsSockets() {
        Host h = wielder(2);
        String o = pulse(h, "Status");
        // Y marks a socketed stone and "-" an empty socket, in K order, so the count reads 2/6.
        assertTrue(o.contains("[chat Steve] Gauntlet [2/6] Space:Y Power:Y Mind:- Reality:- Soul:- Time:-"), o);
        assertTrue(o.contains("[chat Steve] Crouch + hold a stone slot to open its ability wheel."));
        assertFalse(o.contains("scorched"));
        // The Status pulse tag is consumed once it has been handled.
        assertFalse(h.steve().getTags().contains("HH.Gauntlet.StatusPulse"));
    }

    // job 31
    @Test
    void socketAndUnsocket() {
        Host h = wielder(0);
        ServerPlayer me = h.steve();
        h.run("hold mainhand hawksheroes:time_stone 2");
        assertTrue(pulse(h, "Socket").contains("[chat Steve] Socketed the Time Stone. (1/6)"));
        // Socketing takes one of the two held stones.
        assertEquals(1, me.m_21205_().getCount());
        assertEquals(1, nbt(h).m_128451_("time"));
        assertTrue(me.getTags().contains("HH.Gauntlet.Socket.Time"));
        h.run("hold mainhand hawksheroes:space_stone");
        assertTrue(pulse(h, "Socket").contains("Socketed the Space Stone. (2/6)"));
        String o = pulse(h, "Unsocket");
        // Unsocket gives back the Time Stone, not the Space Stone socketed after it. It clears
        // only Time's key and socket tag.
        assertTrue(o.contains("[command] give Steve hawksheroes:time_stone 1"), o);
        assertTrue(o.contains("[chat Steve] Unsocketed the Time Stone."));
        assertEquals(0, nbt(h).m_128451_("time"));
        assertFalse(me.getTags().contains("HH.Gauntlet.Socket.Time"));
        assertTrue(me.getTags().contains("HH.Gauntlet.Socket.Space"));
    }

    @Test
    void socketRefusals() {
        Host h = wielder(1);
        ServerPlayer me = h.steve();
        h.run("hold mainhand hawksheroes:space_stone");
        // An already socketed stone is refused and is not consumed.
        assertTrue(pulse(h, "Socket").contains("Space Stone is already socketed."));
        assertEquals(1, me.m_21205_().getCount());
        h.run("hold mainhand minecraft:stick");
        assertTrue(pulse(h, "Socket").contains("Hold an Infinity Stone in your main hand (Gauntlet in offhand)."));
        h.run("hold mainhand hawksheroes:mind_stone");
        h.run("hold offhand air");
        // Without the gauntlet in the offhand the stone stays in hand. Unsocket then finds no
        // stones and drops the leftover Space socket tag.
        assertTrue(pulse(h, "Socket").contains("Could not socket — hold the Gauntlet in your offhand."));
        assertEquals(1, me.m_21205_().getCount());
        assertTrue(pulse(h, "Unsocket").contains("No Stones socketed."));
        assertFalse(me.getTags().contains("HH.Gauntlet.Socket.Space"));
        h.run("/superpower remove hawksheroes:infinity_gauntlet Steve");
        assertFalse(pulse(h, "Status").contains("Gauntlet ["));
        // Without the gauntlet power, the Status pulse prints no status and its tag stays on
        // Steve.
        assertTrue(me.getTags().contains("HH.Gauntlet.StatusPulse"));
    }

    // job 32
    @Test
    void snapAndBlip() {
        GauntletDustStore.clear();
        Host h = wielder(6);
        ServerPlayer me = h.steve(), alex = (ServerPlayer) h.spawn("player", 5, 64, 0, "Alex");
        h.run("as Alex mode creative");
        // The costs checked below are measured from this experience and from full health.
        me.m_6756_(1000);
        String o = pulse(h, "Snap");
        assertTrue(o.contains("[chat Steve] Steve snapped their fingers."), o);
        assertTrue(o.contains("[chat Steve] Snap: 1 player(s), 0 creature(s) of 1"));
        assertTrue(o.contains("[chat Alex] You have been reduced to atoms…"));
        assertEquals(GameType.SPECTATOR, alex.getGameMode());
        assertTrue(alex.getTags().contains("HH.Gauntlet.Dusted"));
        // Alex's creative mode is stored as a string so that the Blip can restore it.
        assertEquals("creative", alex.getPersistentData().m_128461_("HHGauntletPrevGM"));
        // The Snap costs Steve 14 health, from 20 to 6, and half his experience, from 1000 to 500.
        assertEquals(6f, me.getHealth());
        assertEquals(500, me.getTotalExperience());
        assertTrue(me.getTags().contains("HH.Gauntlet.Scorched"));
        assertTrue(pulse(h, "Status").contains("Gauntlet is scorched from the Snap."));
        me.setHealth(20);
        o = pulse(h, "Blip");
        assertTrue(o.contains("[chat Steve] Blip: 1 player(s), 0 creature(s)."), o);
        assertTrue(o.contains("[chat Alex] You return from dust."));
        assertTrue(o.contains("Steve undid the Snap."));
        assertEquals(GameType.CREATIVE, alex.getGameMode());
        assertFalse(alex.getTags().contains("HH.Gauntlet.Dusted"));
        assertFalse(alex.getPersistentData().m_128441_("HHGauntletDusted"));
        // After healing back to 20, the Blip costs 10 health and takes experience from 500 to 100.
        assertEquals(10f, me.getHealth());
        assertEquals(100, me.getTotalExperience());
    }

    @Test
    void snapTakesHalfOfTheLiving() {
        GauntletDustStore.clear();
        Host h = wielder(5);
        // With five stones both are refused before any cost, so health stays at 20.
        assertTrue(pulse(h, "Snap").contains("The Snap requires all six Stones. (5/6)"));
        assertTrue(pulse(h, "Blip").contains("The Blip requires all six Stones. (5/6)"));
        assertEquals(20f, h.steve().getHealth());
        h.run("hold mainhand hawksheroes:time_stone");
        pulse(h, "Socket");
        LivingEntity[] z = new LivingEntity[3];
        for (int i = 0; i < 3; i++) z[i] = (LivingEntity) h.spawn("zombie", -2.5, 64, 3.7, null);
        h.spawn("armor_stand", 1, 64, 1, null);
        h.spawn("item", 1, 64, 1, null);
        // Only the three zombies count as living targets; the armor stand and the item are left
        // out, and one of the three is taken.
        assertTrue(pulse(h, "Snap").contains("Snap: 0 player(s), 1 creature(s) of 3"));
        int dead = 0;
        for (LivingEntity e : z) dead += e.isAlive() ? 0 : 1;
        assertEquals(1, dead);
        h.steve().setHealth(20);
        String o = pulse(h, "Blip");
        // The Blip respawns the zombie at the floored spawn position: -2.5 64 3.7 becomes -3 64 3.
        assertTrue(o.contains("[command] execute in minecraft:overworld run summon minecraft:zombie -3 64 3"), o);
        assertTrue(o.contains("Blip: 0 player(s), 1 creature(s)."));
        h.steve().setHealth(20);
        // A second Blip finds nothing left to restore.
        assertTrue(pulse(h, "Blip").contains("Blip: 0 player(s), 0 creature(s)."));
    }

    @Test
    void blipKeepsOfflinePlayers() {
        GauntletDustStore.clear();
        Host h = wielder(6);
        ServerPlayer alex = (ServerPlayer) h.spawn("player", 5, 64, 0, "Alex");
        h.run("as Alex mode spectator");
        pulse(h, "Snap");
        // Alex was in spectator when snapped, yet the stored previous mode is survival.
        assertEquals("survival", alex.getPersistentData().m_128461_("HHGauntletPrevGM"));
        // Taking Alex off the server's player list makes the Blip skip him, while his dust entry
        // stays stored.
        h.server().m_6846_().getPlayers().remove(alex);
        // Health is reset before each Blip because every Blip costs health.
        h.steve().setHealth(20);
        assertTrue(pulse(h, "Blip").contains("Blip: 0 player(s), 0 creature(s)."));
        assertNotNull(GauntletDustStore.get(alex.getUUID()));
        h.server().m_6846_().getPlayers().add(alex);
        h.steve().setHealth(20);
        // Once Alex is back on the list, the next Blip restores him to survival and drops his
        // entry.
        assertTrue(pulse(h, "Blip").contains("Blip: 1 player(s)"));
        assertEquals(GameType.SURVIVAL, alex.getGameMode());
        assertNull(GauntletDustStore.get(alex.getUUID()));
    }

    // job 39 (+ release capped at 40, reported whole)
    @Test
    void absorbAndPhasing() {
        Host h = wielder(0);
        ServerPlayer me = h.steve();
        // The phase tag is added without a tick, so the fire below starts Absorb and Phase on the
        // same tick.
        h.run("/tag Steve add HH.IG.Reality.phase");
        fire(h, "HH.IG.Power.absorb");
        // Absorb blocks both hits, storing 30 + 27.8 = 57.8, and health stays at 20.
        assertFalse(h.hurt(me, 30, "generic", null));
        assertFalse(h.hurt(me, 27.8f, "generic", null));
        assertEquals(20f, me.getHealth());
        h.run("/tag Steve remove HH.IG.Power.absorb");
        String o = fire(h, "HH.IG.Reality.phase");
        // The released damage is capped at 40, while the report shows 57, which is the stored 57.8
        // without its fraction.
        assertTrue(o.contains("run damage @s 40 minecraft:magic"), o);
        assertTrue(o.contains("[actionbar Steve] Released 57 absorbed power"));
        assertFalse(me.getTags().contains("HH.Gauntlet.Absorbing"));
        assertFalse(h.hurt(me, 5, "generic", null));
        // Phasing still lets magic damage through, taking Steve from 20 to 15.
        assertTrue(h.hurt(me, 5, "magic", null));
        assertEquals(15f, me.getHealth());
        h.run("/tag Steve remove HH.IG.Reality.phase");
        h.tick(1);
        assertFalse(me.getTags().contains("HH.Gauntlet.Phasing"));
        // Once the phase tag is gone and a tick has passed, generic damage lands again.
        assertTrue(h.hurt(me, 5, "generic", null));
    }

    @Test
    void absorbReleasedAlone() {
        Host h = wielder(0);
        fire(h, "HH.IG.Power.absorb");
        h.hurt(h.steve(), 12, "generic", null);
        h.run("/tag Steve remove HH.IG.Power.absorb");
        // With nothing else active, the release reports the whole 12 stored.
        assertTrue(fire(h).contains("Released 12 absorbed power"));
    }

    @Test
    void heldReleaseDropsItsTag() {
        Host h = wielder(6);
        ServerPlayer me = h.steve();
        LivingEntity z = (LivingEntity) h.spawn("zombie", 0, 64, 4, null);
        fire(h, "HH.IG.Power.forcefield", "HH.IG.Time.rewind");
        assertFalse(h.hurt(me, 4, "generic", null));
        // The zombie drops from 20 to 14, and releasing Rewind brings it back to 20.
        h.hurt(z, 6, "generic", null);
        h.run("/tag Steve remove HH.IG.Power.forcefield");
        h.run("/tag Steve remove HH.IG.Time.rewind");
        assertTrue(fire(h).contains("Rewind: restored"));
        assertEquals(20f, z.getHealth());
        // Dropping the Forcefield tag ends its damage block.
        assertTrue(h.hurt(me, 4, "generic", null));
    }

    @Test
    void phaseReleasedWhileGravityHeld() {
        Host h = wielder(0);
        fire(h, "HH.IG.Reality.phase", "HH.IG.Space.gravity");
        assertFalse(h.hurt(h.steve(), 3, "generic", null));
        h.run("/tag Steve remove HH.IG.Reality.phase");
        // Phasing ends on release even while Gravity stays held.
        h.tick(1);
        assertTrue(h.hurt(h.steve(), 3, "generic", null));
    }

    // job 40
    @Test
    void timedStatesEnd() throws Exception {
        Host h = wielder(0);
        ServerPlayer me = h.steve();
        String id = me.m_20149_();
        String o = fire(h, "HH.IG.Power.amp", "HH.IG.Reality.size", "HH.IG.Reality.illusion", "HH.IG.Reality.construct");
        assertTrue(o.contains("Size Warp — self 12s"), o);
        // One tick later nothing has expired, so no scale is reset yet.
        assertFalse(fire(h).contains("scale reset"));
        Map<Object, Long> amp = temp("AMP"), con = temp("CONSTRUCT");
        // Three AMP entries carry Steve's id after the four abilities fired together.
        assertEquals(3, amp.keySet().stream().filter(k -> k.toString().contains(id)).count());
        // End times of 1 are treated as expired on the next tick. That tick resets the five scales
        // and kills the illusion stands and the iron golems.
        amp.replaceAll((k, v) -> k.toString().contains(id) ? 1L : v);
        con.put(me.getUUID(), 1L);
        o = fire(h);
        for (String s : new String[]{"attack", "attack_speed", "motion", "base", "visibility"})
            assertTrue(o.contains("run scale reset pehkui:" + s + " @s"), s);
        assertTrue(o.contains("run kill @e[type=armor_stand,tag=HH.Gauntlet.Illusion,distance=..24]"));
        assertTrue(o.contains("run kill @e[type=iron_golem,tag=HH.Gauntlet.Construct,distance=..48]"));
        // Expiry removes the entries from both maps.
        assertTrue(amp.keySet().stream().noneMatch(k -> k.toString().contains(id)));
        assertFalse(con.containsKey(me.getUUID()));
    }

    // job 41
    @Test
    void strainDrainsXp() {
        Host h = wielder(6);
        ServerPlayer me = h.steve();
        me.m_6756_(1000);
        pulse(h, "Blip");
        int xp = me.getTotalExperience();
        h.tick(40);
        // With six stones, 40 ticks drain 24 experience points.
        assertEquals(xp - 24, me.getTotalExperience());
        Host s = new Host();
        me = s.steve();
        s.run("/superpower add hawksheroes:mind_stone Steve");
        me.m_6756_(100);
        // A single Mind Stone power drains 5 of 100 over 40 ticks, and in creative mode it drains
        // nothing.
        s.tick(40);
        assertEquals(95, me.getTotalExperience());
        s.run("mode creative");
        s.tick(40);
        assertEquals(95, me.getTotalExperience());
        s.run("mode survival");
        s.run("/superpower remove hawksheroes:mind_stone Steve");
        String o = fire(s);
        // Dropping the last stone power resets the attack scale to 1.0 and clears the holding
        // flag.
        assertTrue(o.contains("run scale set pehkui:attack 1.0 @s"), o);
        assertFalse(me.getPersistentData().m_128441_("HHInfinityHolding"));
    }

    // job 42
    @Test
    void unequipClearsState() throws Exception {
        Host h = wielder(6);
        ServerPlayer me = h.steve();
        ResourceLocation space = ResourceLocation.parse("hawksheroes:space_stone");
        String[] tags = {"HH.Gauntlet.Wielder", "HH.Gauntlet.Socket.Time", "HH.Gauntlet.Absorbing", "HH.Gauntlet.Phasing",
                "HH.Power.Forcefield", "HH.Reality.BubbleWard", "HH.Space.Infinity"};
        h.run("/superpower add hawksheroes:space_stone Steve");
        fire(h, "HH.IG.Power.amp", "HH.IG.Power.absorb", "HH.IG.Reality.phase", "HH.IG.Reality.bubbles", "HH.IG.Power.forcefield", "HH.Space.Infinity");
        assertTrue(SuperpowerUtil.hasSuperpower(me, space));
        // Every listed tag is set before unequip, so the loop after it proves that each one was
        // removed.
        for (String t : tags) assertTrue(me.getTags().contains(t), t);
        pulse(h, "Unequip");
        assertFalse(SuperpowerUtil.hasSuperpower(me, space));
        for (String t : tags) assertFalse(me.getTags().contains(t), t);
        assertFalse(me.getPersistentData().m_128441_("HHIgStrippedStoneHud"));
        assertTrue(temp("AMP").keySet().stream().noneMatch(k -> k.toString().contains(me.m_20149_())));
        h.run("/superpower add hawksheroes:space_stone Steve");
        fire(h);
        // A Space Stone power added again after unequip is stripped on the next tick.
        assertFalse(SuperpowerUtil.hasSuperpower(me, space));
    }

    @Test
    void idsLookUpInParallel() {
        for (String k : K) {
            String label = Character.toUpperCase(k.charAt(0)) + k.substring(1);
            ResourceLocation item = GauntletIds.itemForKey(k);
            assertEquals(label, GauntletIds.labelForKey(k));
            assertEquals("HH.Gauntlet.Socket." + label, GauntletIds.socketTagForKey(k));
            assertEquals("hawksheroes:" + k + "_stone", item.toString());
            assertEquals(k, GauntletIds.keyForItem(item));
        }
        // "scorched" gets a label but no socket tag. The gauntlet key has no item, and both a null
        // item and the gauntlet's own ITEM_ID map to no key.
        assertEquals("scorched", GauntletIds.labelForKey("scorched"));
        assertNull(GauntletIds.labelForKey(null));
        assertNull(GauntletIds.socketTagForKey("scorched"));
        assertNull(GauntletIds.itemForKey("gauntlet"));
        assertNull(GauntletIds.keyForItem(null));
        assertNull(GauntletIds.keyForItem(GauntletIds.ITEM_ID));
    }

    @Test
    void nbtEnsureWritesGetDoesNot() {
        new Host();
        ItemStack s = new ItemStack(Host.item("hawksheroes:infinity_gauntlet"));
        assertNull(GauntletNbt.get(s));
        // get only reads, so the stack still reports no tag afterwards.
        assertFalse(s.m_41782_());
        s.m_41784_().m_128405_("other", 1);
        assertNull(GauntletNbt.get(s));
        // Unrelated data in the stack tag does not create the HHGauntlet entry either.
        assertFalse(s.m_41783_().m_128441_("HHGauntlet"));
        CompoundTag t = GauntletNbt.ensure(s);
        // ensure writes all seven keys at 0: the six stones in K order, then scorched.
        assertEquals("{space:0,power:0,mind:0,reality:0,soul:0,time:0,scorched:0}", t.toString());
        t.m_128405_("power", 2);
        // getFlag treats a non-zero value such as 2 as set, and ensure on an existing tag keeps
        // the stored values.
        assertTrue(GauntletNbt.getFlag(GauntletNbt.get(s), "power"));
        assertEquals(2, GauntletNbt.ensure(s).m_128451_("power"));
        assertFalse(GauntletNbt.getFlag(t, "missing"));
        assertFalse(GauntletNbt.getFlag(null, "power"));
        // ensure returns null for ItemStack.f_41583_, and get returns null for a null stack.
        assertNull(GauntletNbt.ensure(ItemStack.f_41583_));
        assertNull(GauntletNbt.get(null));
    }
}
