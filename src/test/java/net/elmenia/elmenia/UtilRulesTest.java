/*
 * Checks mod helpers inside a stub Host. MindAbilities turns free text into a structure id and
 * dimension, refuses malformed locate input, and reads and clears a player's locate-armed state;
 * AoETargets picks entities around a player, and LookRay picks the one being looked at. Each test
 * builds a fresh Host, whose output() holds only what was printed since that Host was made.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import host.Host;
import net.elmenia.elmenia.stone.MindAbilities;
import net.elmenia.elmenia.stone.MindAbilities.ParsedLocate;
import net.elmenia.elmenia.util.AoETargets;
import net.elmenia.elmenia.util.LookRay;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

class UtilRulesTest {
    static final String OW = "minecraft:overworld";

    // MindAbilities.parseLocate
    @Test
    void locateParsing() {
        // A dimension word may come before or after the name, in any case, and a leading slash
        // word is dropped. A namespaced token after the name sets the dimension, and the second
        // argument is the fallback.
        assertEquals(new ParsedLocate("minecraft:village_plains", OW), MindAbilities.parseLocate("village", OW));
        assertEquals(new ParsedLocate("minecraft:fortress", "minecraft:the_nether"), MindAbilities.parseLocate("nether fortress", OW));
        assertEquals(new ParsedLocate("minecraft:fortress", "minecraft:the_nether"), MindAbilities.parseLocate("Fortress NETHER", OW));
        assertEquals(new ParsedLocate("minecraft:ancient_city", "minecraft:the_end"), MindAbilities.parseLocate("/hhlocate ancient city end", OW));
        assertEquals(new ParsedLocate("minecraft:village_desert", "mymod:sky"), MindAbilities.parseLocate("desert village mymod:sky", OW));
        // "nether" alone becomes the structure id, and a bare fallback such as FOO is lowercased
        // and given minecraft:.
        assertEquals(new ParsedLocate("minecraft:nether", "minecraft:the_end"), MindAbilities.parseLocate("nether", "minecraft:the_end"));
        assertEquals(new ParsedLocate("minecraft:fortress", "minecraft:foo"), MindAbilities.parseLocate("fortress", "FOO"));
        assertEquals(new ParsedLocate("#minecraft:village", OW), MindAbilities.parseLocate("ow #minecraft:village", "minecraft:the_end"));
        assertEquals(new ParsedLocate("mymod:tower", OW), MindAbilities.parseLocate("mymod:tower", OW));
        assertNull(MindAbilities.parseLocate("  ", OW));
        assertNull(MindAbilities.parseLocate(null, OW));
    }

    // doLocate: only clean ids reach the command
    @Test
    void badIdsKeptOutOfCommand() {
        Host h = new Host();
        ServerPlayer s = h.steve();
        // Trailing words after an id or dimension, a lone # and capital letters each return
        // bad_input, and no [command] line is printed for any of them.
        assertEquals("bad_input", MindAbilities.doLocate(s, "minecraft:fortress run kill @a", OW));
        assertEquals("bad_input", MindAbilities.doLocate(s, "minecraft:fortress", "minecraft:the_end run say x"));
        assertEquals("bad_input", MindAbilities.doLocate(s, "#", OW));
        assertEquals("bad_input", MindAbilities.doLocate(s, "Minecraft:Fortress", OW));
        assertFalse(h.output().contains("[command]"));
        assertEquals("ok", MindAbilities.doLocate(s, "#minecraft:village", null));
        assertTrue(h.output().contains("[command] execute in minecraft:overworld run locate structure #minecraft:village"));
    }

    // isLocateArmed side effects
    @Test
    void locateArmedSideEffects() {
        Host h = new Host();
        long now = System.currentTimeMillis();
        ServerPlayer a = h.addPlayer("A", 0, 64, 0);
        // A future deadline alone arms the player and opens a session, with no tag needed.
        a.getPersistentData().m_128356_("HHMindLocateUntil", now + 5000);
        assertTrue(MindAbilities.isLocateArmed(a));
        assertTrue(MindAbilities.hasLocateSession(a.getUUID()));
        ServerPlayer b = h.addPlayer("B", 0, 64, 0);
        b.addTag("HH.Mind.LocateArmed");
        // With a past deadline the player is not armed, and the call removes the tag, the stored
        // deadline and the session.
        b.getPersistentData().m_128356_("HHMindLocateUntil", now - 1);
        assertFalse(MindAbilities.isLocateArmed(b));
        assertFalse(b.getTags().contains("HH.Mind.LocateArmed"));
        assertFalse(b.getPersistentData().m_128441_("HHMindLocateUntil"));
        assertFalse(MindAbilities.hasLocateSession(b.getUUID()));
        ServerPlayer c = h.addPlayer("C", 0, 64, 0);
        // A tag without a deadline counts as armed and gets a deadline 30 s ahead; the 2000 ms
        // delta covers the gap between the two clock reads.
        c.addTag("HH.Mind.LocateArmed");
        assertTrue(MindAbilities.isLocateArmed(c));
        assertEquals(now + 30_000, c.getPersistentData().m_128454_("HHMindLocateUntil"), 2000);
        assertTrue(MindAbilities.hasLocateSession(c.getUUID()));
        ServerPlayer d = h.addPlayer("D", 0, 64, 0);
        assertFalse(MindAbilities.isLocateArmed(d));
        assertFalse(MindAbilities.hasLocateSession(d.getUUID()));
    }

    // AoETargets.targets
    @Test
    void aoeTargets() {
        Host h = new Host();
        ServerPlayer s = h.steve();
        // From 0 64 0 this zombie is 5 away (3² + 4² = 25) and the one at 4 64 4 about 5.66 (√32),
        // so radius 5 keeps only the first.
        Entity in = h.spawn("zombie", 3, 68, 0, null);
        h.spawn("zombie", 4, 64, 4, null);
        h.spawn("armor_stand", 1, 64, 0, null);
        h.spawn("item", 0, 64, 1, null);
        Entity alex = h.spawn("player", 2, 64, 0, "Alex");
        // Entity #6 is this villager, since Alex counts too; after the 100-point hurt it is not
        // among the targets.
        h.run("spawn villager 1 64 1");
        h.run("hurt #6 100 generic");
        assertEquals(List.of(in, alex), AoETargets.targets(s, 5));
        assertTrue(AoETargets.targets(s, 0).isEmpty());
        assertTrue(AoETargets.targets(null, 5).isEmpty());
    }

    // LookRay: ray hit first, 0.88 cone, thin beam
    @Test
    void lookRay() {
        Host h = new Host();
        ServerPlayer s = h.steve();
        // Steve faces +z, so this zombie sits on the look line and beats the phantom.
        Entity onRay = h.spawn("zombie", 0, 64, 10, null);
        Entity above = h.spawn("phantom", 0, 66, 20, null);
        assertSame(onRay, LookRay.lookTarget(s, 22));
        onRay.discard();
        assertSame(above, LookRay.lookTarget(s, 22));
        above.discard();
        // Ignoring height, the cosine to this villager is 10/√131.36 ≈ 0.873, under 0.88, so
        // nothing is found; at 5 64.555 10 it is 10/√125 ≈ 0.894, and the villager is picked.
        Entity side = h.spawn("villager", 5.6, 64.555, 10, null);
        assertNull(LookRay.lookTarget(s, 22));
        side.setPos(5, 64.555, 10);
        assertSame(side, LookRay.lookTarget(s, 22));
        side.setPos(2, 64.555, 20);
        assertSame(side, LookRay.lookTarget(s, 22));
        assertNull(LookRay.thinBeamTarget(s, 22, 1.0));
        assertSame(side, LookRay.thinBeamTarget(s, 22, 2.5));
        // Inside the 2.5 beam the entity nearest along the line wins: this one at 8 beats the
        // villager at 20, then loses to it once that one moves to 5.
        Entity near = h.spawn("villager", -1.5, 64.555, 8, null);
        assertSame(near, LookRay.thinBeamTarget(s, 22, 2.5));
        side.setPos(1, 64.555, 5);
        assertSame(side, LookRay.thinBeamTarget(s, 22, 2.5));
    }
}
