/*
 * Exercises the Reality Stone abilities through a simulated Host. Each test grants the stone with
 * a superpower command, adds an HH.Reality tag to Steve to trigger an ability, and advances ticks.
 * It then checks gear, tags, persistent data, health, received chat or the scale commands recorded
 * in output. The stone() and cloaked() helpers build the shared starting states. Tags are always
 * added before ticking because the assertions expect an ability's effect only once a tick has run;
 * for example, distort reports nothing until its sixth tick.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.Host;
import net.elmenia.elmenia.stone.RealityAbilities;
import net.minecraft.client.CameraType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

class RealityStoneTest {
    /**
     * The same tag cloaks when added and, once removed and ticked, brings the stashed gear back.
     */
    static final String CLOAKED = "HH.Reality.Cloaked";
    /**
     * Tests compare these with assertSame against what Steve holds, so they check the item type
     * and not a particular stack.
     */
    static final Item SWORD = Host.item("minecraft:diamond_sword"), HELMET = Host.item("minecraft:iron_helmet");

    static Host stone() {
        Host h = new Host();
        h.run("/superpower add hawksheroes:reality_stone Steve");
        return h;
    }

    /**
     * The sword and helmet are equipped before the cloak tag is added and ticked; the other way
     * round there would be nothing to stash when the cloak first runs.
     */
    static Host cloaked() {
        Host h = stone();
        h.run("hold mainhand minecraft:diamond_sword");
        h.steve().m_8061_(EquipmentSlot.HEAD, new ItemStack(HELMET));
        h.run("/tag Steve add " + CLOAKED);
        h.tick(1);
        return h;
    }

    static String scale(Entity e, String id) {
        return "[command] execute as " + e.getUUID() + " run scale set pehkui:" + id;
    }

    // job 17
    @Test
    void cloak() {
        Host h = cloaked();
        ServerPlayer s = h.steve();
        // While cloaked, both the main-hand result and the HEAD slot are expected to be empty.
        assertTrue(s.m_21205_().m_41619_());
        assertTrue(s.m_6844_(EquipmentSlot.HEAD).m_41619_());
        h.run("/tag Steve remove " + CLOAKED);
        h.tick(1);
        assertSame(SWORD, s.m_21205_().m_41720_());
        assertSame(HELMET, s.m_6844_(EquipmentSlot.HEAD).m_41720_());
    }

    // cloak: the stash outlives a restart; gear taken up meanwhile is kept; losing the stone uncloaks at once and drops the other tags and the ward
    @Test
    void cloakRestoreRules() throws Exception {
        Host h = cloaked();
        ServerPlayer s = h.steve();
        // Emptying the static CLOAK_STASH map through reflection wipes the in-memory stash as a
        // restart would. The sword and helmet still come back at the end, so restoring cannot rely
        // on this map alone.
        Field stash = RealityAbilities.class.getDeclaredField("CLOAK_STASH");
        stash.setAccessible(true);
        ((Map<?, ?>) stash.get(null)).clear();
        // The apple is picked up while cloaked. At the end it stays in hand and the sword turns up
        // in slot 1 of the container from m_150109_, so the restore does not overwrite newer gear.
        h.run("hold mainhand minecraft:apple");
        h.run("/tag Steve add HH.Reality.BubbleWard");
        h.tick(1);
        // The stone is removed while both the cloak and the ward are active; a single tick later
        // all tags and the persisted ward flag are expected gone.
        h.run("/superpower remove hawksheroes:reality_stone Steve");
        h.tick(1);
        assertFalse(s.getTags().contains(CLOAKED));
        assertFalse(s.getTags().contains("HH.Reality.BubbleWard"));
        assertFalse(s.getPersistentData().contains("HHRealityBubbleWard"));
        // 4 generic damage takes health from 20 to 16. In bubbleWard the same kind of damage is
        // blocked, so this shows the ward really ended.
        h.run("hurt me 4 generic");
        assertEquals(16, s.getHealth());
        assertSame(Host.item("minecraft:apple"), s.m_21205_().m_41720_());
        assertSame(SWORD, s.m_150109_().m_8020_(1).m_41720_());
        assertSame(HELMET, s.m_6844_(EquipmentSlot.HEAD).m_41720_());
    }

    // job 18
    @Test
    void matterTheft() {
        Host h = stone();
        // Alex stands at z=3 so that looking at 0 65 3 aims Steve's view at him.
        ServerPlayer s = h.steve(), a = (ServerPlayer) h.spawn("player", 0, 64, 3, "Alex");
        Item stoneItem = Host.item("hawksheroes:power_stone");
        h.run("as Alex hold mainhand minecraft:apple 3");
        // The power stone in Alex's slot 5 is still there afterwards, so the theft takes the held
        // stack and leaves this slot alone.
        a.m_150109_().m_6836_(5, new ItemStack(stoneItem));
        h.run("look 0 65 3");
        // Two pulses: the first takes all 3 apples, and the second finds Alex's hand empty and
        // reports "Nothing to steal".
        for (int i = 0; i < 2; i++) {
            h.run("/tag Steve add HH.Reality.StealPulse");
            h.tick(1);
        }
        assertSame(Host.item("minecraft:apple"), s.m_21205_().m_41720_());
        assertEquals(3, s.m_21205_().getCount());
        assertTrue(a.m_21205_().m_41619_());
        assertSame(stoneItem, a.m_150109_().m_8020_(5).m_41720_());
        assertTrue(s.getReceived().contains("Stole minecraft:apple from Alex"));
        assertTrue(a.getReceived().contains("Something was rewritten out of your inventory…"));
        assertTrue(s.getReceived().contains("Nothing to steal"));
        // With nobody at z=-3, the pulse has no player in view and replies with the aiming hint.
        h.run("look 0 65 -3");
        h.run("/tag Steve add HH.Reality.StealPulse");
        h.tick(1);
        assertTrue(s.getReceived().contains("Matter Theft: look at a player"));
    }

    // job 19
    @Test
    void bubbleWard() {
        Host h = stone();
        ServerPlayer s = h.steve();
        h.run("/tag Steve add HH.Reality.BubbleWard");
        h.tick(20);
        assertTrue(s.getReceived().contains("Bubble Ward — attacks become bubbles"));
        // 5 generic damage leaves health at 20, while 5 magic damage takes it to 15, so the ward
        // stops some damage types but not others.
        h.run("hurt me 5 generic");
        assertEquals(20, s.getHealth());
        h.run("hurt me 5 magic");
        assertEquals(15, s.getHealth());
    }

    // bubble ward: the persisted flag still wards until the tick after the tag goes
    @Test
    void bubbleWardFlag() {
        Host h = stone();
        ServerPlayer s = h.steve();
        h.run("/tag Steve add HH.Reality.BubbleWard");
        h.tick(1);
        assertTrue(s.getPersistentData().getBoolean("HHRealityBubbleWard"));
        h.run("/tag Steve remove HH.Reality.BubbleWard");
        // The tag is gone but no tick has run yet, so the persisted flag still blocks this hit;
        // the next tick clears the flag and the same hit lands.
        h.run("hurt me 5 generic");
        assertEquals(20, s.getHealth());
        h.tick(1);
        assertFalse(s.getPersistentData().contains("HHRealityBubbleWard"));
        h.run("hurt me 5 generic");
        assertEquals(15, s.getHealth());
    }

    // job 20
    @Test
    void distort() {
        Host h = stone();
        Entity z = h.spawn("zombie", 5, 64, 0, null);
        h.run("/tag Steve add HH.Reality.Distorting");
        // Five ticks in, nothing is warped yet; the sixth tick warps the zombie, sends the width
        // scale command and reports 1 target.
        h.tick(5);
        assertFalse(z.getPersistentData().contains("HHRealityWarped"));
        h.tick(1);
        assertTrue(z.getPersistentData().getBoolean("HHRealityWarped"));
        assertTrue(h.output().contains(scale(z, "width")));
        assertTrue(h.steve().getReceived().contains("Distorting reality… 1 target(s)"));
        h.run("/tag Steve remove HH.Reality.Distorting");
        // After the tag is removed, 48 ticks bring HHRealityWarpTicks down to 1; the next tick
        // ends the warp and resets width to 1.0.
        h.tick(48);
        assertEquals(1, z.getPersistentData().m_128451_("HHRealityWarpTicks"));
        h.tick(1);
        assertFalse(z.getPersistentData().contains("HHRealityWarped"));
        assertTrue(h.output().contains(scale(z, "width") + " 1.0 @s"));
    }

    // job 21
    @Test
    void matterRewrite() {
        Host h = stone();
        // The targets stand 3, 5 and 15 blocks away. The pulse hits the first two and leaves the
        // far villager at full health, so its reach lies between 5 and 15 blocks.
        LivingEntity z = (LivingEntity) h.spawn("zombie", 3, 64, 0, null);
        LivingEntity v = (LivingEntity) h.spawn("villager", 0, 64, 5, null);
        LivingEntity far = (LivingEntity) h.spawn("villager", 0, 64, 15, null);
        h.run("/tag Steve add HH.Reality.RewritePulse");
        h.tick(1);
        assertTrue(h.steve().getReceived().contains("Matter Rewrite: 2 target(s) warped for 8s — then reality snaps back."));
        assertEquals(10, v.getHealth());
        assertEquals(20, far.getHealth());
        // The warped zombie gets both the KeepWarp tag and the rewrite flag.
        assertTrue(z.getTags().contains("HH.Reality.KeepWarp"));
        assertTrue(z.getPersistentData().getBoolean("HHRealityRewrite"));
        // The message promises 8s, which is 160 ticks at 20 per second. After 1 + 158 = 159 ticks
        // the villager is still rewritten, and the 160th tick clears both targets.
        h.tick(158);
        assertTrue(v.getPersistentData().getBoolean("HHRealityRewrite"));
        h.tick(1);
        // Each target must lose the rewrite flag, any warp flag and the KeepWarp tag together.
        for (LivingEntity e : new LivingEntity[] {z, v}) {
            CompoundTag d = e.getPersistentData();
            assertFalse(d.contains("HHRealityRewrite") || d.contains("HHRealityWarped"));
            assertFalse(e.getTags().contains("HH.Reality.KeepWarp"));
        }
    }

    // distort skips targets under a rewrite, keeping their 160-tick countdown
    @Test
    void distortSkipsRewritten() {
        Host h = stone();
        Entity v = h.spawn("villager", 3, 64, 0, null);
        h.run("/tag Steve add HH.Reality.RewritePulse");
        h.run("/tag Steve add HH.Reality.Distorting");
        // After 6 ticks the rewrite countdown reads 154, that is 160 - 6, so the distort pass that
        // fires on tick 6 did not restart it.
        h.tick(6);
        assertEquals(154, v.getPersistentData().m_128451_("HHRealityWarpTicks"));
        assertTrue(v.getPersistentData().getBoolean("HHRealityRewrite"));
    }

    // job 22
    @Test
    void realityCamera() {
        Host h = new Host();
        h.spawn("player", 5, 64, 0, "Alex");
        h.run("/superpower add hawksheroes:reality_stone Alex");
        h.tick(1);
        // Alex wields the stone 5 blocks from Steve, and Steve's client camera is forced into
        // third person back.
        assertEquals(CameraType.THIRD_PERSON_BACK, h.client().f_91066_.m_92176_());
    }

    // reality camera: 12 blocks inclusive, no wielder near, and the wielder's own client is free
    @Test
    void realityCameraRange() {
        Host h = new Host();
        // At 12.5 blocks the camera is left alone; moving Alex to exactly 12 switches it, so the
        // 12-block limit is inclusive.
        Entity a = h.spawn("player", 12.5, 64, 0, "Alex");
        h.run("/superpower add hawksheroes:reality_stone Alex");
        h.tick(1);
        assertEquals(CameraType.FIRST_PERSON, h.client().f_91066_.m_92176_());
        a.setPos(12, 64, 0);
        h.tick(1);
        assertEquals(CameraType.THIRD_PERSON_BACK, h.client().f_91066_.m_92176_());
        // Once Steve holds the stone himself, a first-person setting survives the tick, so a
        // wielder's own client is not forced.
        h.run("/superpower add hawksheroes:reality_stone Steve");
        h.client().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        h.tick(1);
        assertEquals(CameraType.FIRST_PERSON, h.client().f_91066_.m_92176_());
    }
}
