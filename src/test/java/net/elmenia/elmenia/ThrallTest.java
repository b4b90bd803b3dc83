/*
 * Tests Mind Stone thralls. A zombie bound by mind_dominate follows Steve, sits and stands on a
 * sneak-interact or a sneak-use of the held stone, and takes and drops a saddle. Once saddled it
 * can be ridden and steered. It does not hurt or get hurt by its own side, and it picks targets
 * from Steve's combat memory. The tests name entities "#1", "#2" and so on in spawn order. Steve's
 * persistent data holds the memory under LastAttackedMobId and LastMobToAttackMe.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import host.Host;
import net.elmenia.elmenia.stone.MindThrallData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;

class ThrallTest {
    /**
     * The zombie spawns z blocks away before the ability runs, so it is "#1" and bound to Steve.
     */
    static Host bound(double z) {
        Host h = new Host();
        h.spawn("zombie", 0, 64, z, null);
        h.run("ability hawksheroes:mind_dominate");
        return h;
    }

    /**
     * Reads the thrall's persisted Sitting int: 1 while sitting, 0 otherwise.
     */
    static int sitting(Host h, String ref) {
        return h.entity(ref).getPersistentData().m_128451_("Sitting");
    }

    // job 10
    @Test
    void thrallFollowsSitsAndFightsForOwner() {
        Host h = bound(3);
        Mob t = (Mob) h.entity("#1");
        ServerPlayer s = h.steve();
        h.run("move 0 64 30");
        // The thrall gets 150 ticks to follow Steve 30 blocks and must end up within 10 blocks of
        // him.
        h.tick(150);
        assertTrue(t.m_20270_(s) < 10, "follows");
        h.run("sneak on");
        h.run("interact #1");
        h.run("sneak off");
        double z = t.getZ();
        h.run("move 0 64 60");
        h.tick(60);
        // While sitting, the thrall's z is unchanged to within 1e-9, even though Steve moved 30
        // blocks on.
        assertEquals(z, t.getZ(), 1e-9, "sits");
        h.run("sneak on");
        h.run("interact #1");
        h.run("sneak off");
        h.run("move 0 64 " + (z + 8));
        LivingEntity v = (LivingEntity) h.spawn("villager", 4, 64, z, null);
        h.spawn("player", -2, 64, z, "Alex");
        h.tick(60);
        // Alex and the villager are close by, but the thrall picks no target until Steve fights.
        assertNull(t.getTarget());
        // "#2" is the villager. Once Steve hits it, the thrall targets it within 2 ticks and then
        // wounds it.
        h.run("hurt #2 1 player me");
        h.tick(2);
        assertSame(v, t.getTarget());
        h.tick(40);
        assertTrue(v.getHealth() < v.getMaxHealth(), "attacks");
    }

    // job 11
    @Test
    void thrallOrders() {
        Host h = bound(4);
        Entity t = h.entity("#1");
        CompoundTag d = t.getPersistentData();
        h.run("/superpower add hawksheroes:mind_stone Steve");
        h.run("hold mainhand hawksheroes:mind_stone");
        h.run("look 0 65 4");
        // A plain use does not toggle sitting; each sneak-use flips it, 0 to 1 and back.
        h.run("use");
        assertEquals(0, sitting(h, "#1"));
        h.run("sneak on");
        h.run("use");
        assertEquals(1, sitting(h, "#1"));
        h.run("use");
        assertEquals(0, sitting(h, "#1"));
        h.run("sneak off");
        h.run("hold mainhand air");
        // Interacting with an empty hand does not mount; the thrall needs a saddle first.
        h.run("interact #1");
        assertNull(h.steve().getVehicle());
        h.run("hold mainhand minecraft:saddle");
        // The first interact with a saddle uses up the held saddle, and the next interact mounts
        // Steve.
        h.run("interact #1");
        assertEquals(1, d.m_128451_("HasSaddle"));
        assertTrue(h.steve().m_21205_().m_41619_());
        h.run("interact #1");
        assertSame(t, h.steve().getVehicle());
        h.steve().stopRiding();
        h.run("sneak on");
        // On a saddled thrall, a sneak-interact drops the saddle instead of sitting; only the next
        // sneak-interact sits.
        h.run("interact #1");
        assertEquals(0, d.m_128451_("HasSaddle"));
        assertTrue(t.level().getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().toString().contains("saddle")));
        assertEquals(0, sitting(h, "#1"));
        h.run("interact #1");
        assertEquals(1, sitting(h, "#1"));
    }

    // job 12
    @Test
    void ownerSteersSaddledThrall() {
        Host h = bound(2);
        Entity t = h.entity("#1");
        h.run("hold mainhand minecraft:saddle");
        h.run("interact #1");
        h.run("interact #1");
        h.tick(1);
        // Steve looks toward negative x and presses forward and jump. After 5 ticks the thrall
        // shares his yaw, has moved more than 1 block in -x, keeps z at 2 and is above y 64.
        h.run("look -20 66 2");
        h.run("input 0 1 jump");
        double x = t.getX();
        h.tick(5);
        assertEquals(h.steve().getYRot(), t.getYRot());
        assertTrue(t.getX() < x - 1, "moved " + (t.getX() - x));
        assertEquals(2, t.getZ(), 0.01);
        assertTrue(t.getY() > 64, "jumped");
    }

    // job 13
    @Test
    void thrallRules() {
        Host h = bound(2);
        ServerPlayer s = h.steve();
        LivingEntity t = (LivingEntity) h.entity("#1");
        h.spawn("zombie", 0, 64, -2, null);
        h.run("ability hawksheroes:mind_dominate");
        LivingEntity wolf = (LivingEntity) h.spawn("wolf", 2, 64, 0, null);
        Entity wild = h.spawn("villager", 5, 64, 5, null);
        float hp = s.getHealth();
        // h.hurt returns false and Steve's health is unchanged, so a thrall cannot harm its owner.
        assertFalse(h.hurt(s, 4, "mob", t));
        assertEquals(hp, s.getHealth());
        // Neither a second thrall nor the owner can harm a thrall, and its health stays full.
        assertFalse(h.hurt(t, 4, "mob", h.entity("#2")));
        assertFalse(h.hurt(t, 4, "player", s));
        assertEquals(t.getMaxHealth(), t.getHealth());
        // The thrall also fails to hurt the wolf.
        assertFalse(h.hurt(wolf, 4, "mob", t));
        assertEquals(wolf.getMaxHealth(), wolf.getHealth());
        h.run("sneak on");
        h.run("interact #1");
        assertEquals(1, sitting(h, "#1"));
        // Hurting a sitting thrall makes it stand up.
        h.hurt(t, 1, "mob", h.entity("#2"));
        assertEquals(0, sitting(h, "#1"));
        h.run("sneak off");
        // "#4" is the wild villager; hitting it and being hit by it fill the two memory keys with
        // its UUID.
        h.run("hurt #4 1 player me");
        assertEquals(wild.getUUID().toString(), s.getPersistentData().m_128461_("LastAttackedMobId"));
        h.hurt(s, 1, "mob", wild);
        assertEquals(wild.getUUID().toString(), s.getPersistentData().m_128461_("LastMobToAttackMe"));
        h.tick(2);
        assertSame(wild, ((Mob) t).getTarget());
        h.run("sneak on");
        h.run("interact #1");
        h.tick(3);
        // A target taken before sitting is kept while sitting.
        assertSame(wild, ((Mob) t).getTarget(), "sitting keeps target");
    }

    // rules: MindThrallData parse-or-null owner, hit memory, target range and fallback, ally targets
    @Test
    void thrallDataAndTargetRules() {
        Host h = bound(2);
        ServerPlayer s = h.steve();
        Mob t = (Mob) h.entity("#1");
        Entity odd = h.spawn("zombie", 40, 64, 40, null);
        // With only OwnerName set, hasOwner is true but ownerUuid is null and isOwnedBy fails, so
        // ownership is checked by UUID.
        odd.getPersistentData().m_128359_("OwnerName", "Steve");
        assertTrue(MindThrallData.hasOwner(odd));
        assertNull(MindThrallData.ownerUuid(odd));
        assertFalse(MindThrallData.isOwnedBy(odd, s));
        assertEquals(s.getUUID(), MindThrallData.ownerUuid(t));
        LivingEntity wolf = (LivingEntity) h.spawn("wolf", 1, 64, 1, null);
        // Hitting the wolf or the own thrall, or being hit by the wolf, writes neither memory key.
        h.hurt(wolf, 1, "player", s);
        h.hurt(t, 1, "player", s);
        h.hurt(s, 1, "mob", wolf);
        assertFalse(s.getPersistentData().m_128441_("LastAttackedMobId"));
        assertFalse(s.getPersistentData().m_128441_("LastMobToAttackMe"));
        // The thrall refuses both the owner and the wolf as targets, so its target stays null.
        t.setTarget(s);
        t.setTarget(wolf);
        assertNull(t.getTarget());
        Entity far = h.spawn("villager", 0, 64, 20, null);
        Entity near = h.spawn("villager", 3, 64, 2, null);
        // The far villager (20 blocks off) was hit and the near one hit Steve. The thrall targets
        // the near one, so a memory entry out of range gives way to the other.
        h.hurt(far, 1, "player", s);
        h.hurt(s, 1, "mob", near);
        h.tick(2);
        assertSame(near, t.getTarget());
        assertTrue(s.getPersistentData().m_128441_("LastAttackedMobId"));
    }

    // job 10: a thrall sitting far off keeps the owner's combat memory
    @Test
    void distantThrallKeepsCombatMemory() {
        Host h = bound(2);
        // b is a second thrall. #1 is made to sit and stays behind, while b follows Steve 30
        // blocks.
        Mob b = (Mob) h.spawn("zombie", 2, 64, 0, null);
        h.run("ability hawksheroes:mind_dominate");
        h.spawn("villager", 1, 64, 3, null);
        h.run("sneak on");
        h.run("interact #1");
        h.run("sneak off");
        h.run("move 0 64 30");
        h.tick(150);
        // The new villager spawns beside b; Steve's hit on it still makes b target it within 2
        // ticks.
        LivingEntity v = (LivingEntity) h.spawn("villager", b.getX() + 2, 64, b.getZ() + 2, null);
        h.hurt(v, 1, "player", h.steve());
        h.tick(2);
        assertSame(v, b.getTarget());
    }

    // job 11: the sit order picks the thrall the view crosses
    @Test
    void sitOrderPicksLookedThrall() {
        Host h = new Host();
        // Two zombies are both bound; Steve's view crosses only the first, so the sneak-use sits
        // #1 and leaves #2 standing.
        h.spawn("zombie", 10, 64, 10, null);
        h.spawn("zombie", 3, 64, 12, null);
        h.run("ability hawksheroes:mind_dominate");
        h.run("/superpower add hawksheroes:mind_stone Steve");
        h.run("hold mainhand hawksheroes:mind_stone");
        h.run("look 10 65 10");
        h.run("sneak on");
        h.run("use");
        assertEquals(1, sitting(h, "#1"));
        assertEquals(0, sitting(h, "#2"));
    }
}
