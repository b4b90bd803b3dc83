/*
 * Fires every ability of the six stones on a fully socketed gauntlet. For each one it checks the
 * printed commands, chat and action-bar lines, and the tags, effects and health left behind. Each
 * test gets a fresh host, with Steve looking at a zombie spawned at 0 64 4 and Alex standing at 0
 * 64 8. Targeted abilities therefore hit the zombie, and player-only ones can reach Alex. has()
 * drives one ability per call through GauntletTest.fire.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;

class GauntletAbilitiesTest {
    /**
     * Host and the three actors, rebuilt before every test.
     */
    Host h;
    ServerPlayer me, alex;
    LivingEntity z;
    String id, zid;

    /**
     * Runs before each test, so no ability state carries over between tests.
     */
    @BeforeEach
    void setUp() {
        h = GauntletTest.wielder(6);
        me = h.steve();
        z = (LivingEntity) h.spawn("zombie", 0, 64, 4, null);
        alex = (ServerPlayer) h.spawn("player", 0, 64, 8, "Alex");
        h.run("look 0 65 4");
        id = me.m_20149_();
        zid = z.m_20149_();
    }

    /**
     * Adds the ability tag, ticks once and captures only the new output. It then removes the tag
     * so that a held ability stops before the next call. Each expected fragment must appear, and a
     * failure prints the tag, the fragment and the whole output.
     */
    void has(String tag, String... parts) {
        String o = GauntletTest.fire(h, "HH.IG." + tag);
        h.run("/tag Steve remove HH.IG." + tag);
        for (String p : parts) assertTrue(o.contains(p), tag + ": " + p + "\n" + o);
    }

    /**
     * Gives -1 when the effect is absent, so an expected 0 means the effect is present at its
     * lowest level rather than missing.
     */
    static int amp(LivingEntity e, MobEffect m) {
        MobEffectInstance i = e.getEffect(m);
        return i == null ? -1 : i.getAmplifier();
    }

    boolean tagged(String t) {
        return me.getTags().contains(t);
    }

    // job 33
    @Test
    void spaceAbilities() {
        // Blink is a teleport in local coordinates, 28 blocks along Steve's view.
        has("Space.blink", id + " at @s run tp @s ^ ^ ^28", "[actionbar Steve] Blink");
        has("Space.wormhole", "[chat Steve] Wormhole armed — chat x y z [dimension] or /hhspace");
        // Wormhole leaves Steve armed, waiting for a coordinate chat.
        assertTrue(tagged("HH.Space.WarpArmed"));
        has("Space.telekinesis", zid + " at @s facing entity " + id + " eyes run tp @s ^ ^0.2 ^0.85", "] Telekinesis");
        // Meteor tags the caster, damages every other entity within 16 that is not an item or orb,
        // then removes the tag. This keeps the caster out of their own area effect.
        has("Space.meteor", "run tag @s add HH.AoE.Caster", "@e[distance=..16,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 12 minecraft:magic",
                "run tp @s ~ ~0.5 ~", "run tag @s remove HH.AoE.Caster", "] Meteor Pull");
        has("Space.black_hole", "..10,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] at @s facing entity " + id + " eyes run tp @s ^ ^ ^0.6",
                "..4,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 6 minecraft:magic", "] Black Hole");
        has("Space.banish", "execute as " + zid + " at @s run tp @s ", " 120 ", "[chat Steve] Banished.");
        // Banish also marks the zombie with the portal effect tag.
        assertTrue(z.getTags().contains("HH.Fx.Portal"));
        has("Space.shockwave", "..18,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 10 minecraft:magic", "eyes run tp @s ^ ^0.6 ^-1.2", "] Shockwave");
        has("Space.gravity", "..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run scale set pehkui:motion 0.05 @s", "effect give @s minecraft:slowness 2 4 true",
                "run damage @s 3 minecraft:magic", "] Gravity Crush");
    }

    // job 34
    @Test
    void powerAbilities() {
        has("Power.beam", "] Power Beam");
        // The beam takes the zombie from vanilla's 20 health down to 10.
        assertEquals(10f, z.getHealth());
        assertTrue(z.getTags().contains("HH.Fx.Explosion"));
        has("Power.blast", "..8,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 16 minecraft:magic", "] Power Blast");
        has("Power.forcefield", "] Forcefield");
        assertTrue(tagged("HH.Power.Forcefield"));
        assertEquals(4, amp(me, MobEffects.f_19606_));
        has("Power.amp", "run scale set pehkui:attack 1.8 @s", "pehkui:attack_speed 1.5", "pehkui:motion 1.4", "] Power Amp — 12s");
        assertEquals(3, amp(me, MobEffects.f_19600_));
        assertEquals(2, amp(me, MobEffects.f_19596_));
        has("Power.absorb", "] Absorbing — 0 stored");
        assertTrue(tagged("HH.Gauntlet.Absorbing"));
        has("Power.nullify", "] Nullify", "Full nullify");
        assertTrue(z.getTags().contains("HH.Power.Nullified"));
        has("Power.fire", "..10,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 10 minecraft:magic", "run data merge entity @s {Fire:160s}", "] Cosmic Fire");
        has("Power.atomize", "] Atomize");
        // Atomize kills the zombie outright, so Bestow afterwards has only Alex to act on.
        assertFalse(z.isAlive());
        has("Power.bestow", "[chat Steve] Bestowed power upon Alex.");
        assertEquals(2, amp(alex, MobEffects.f_19600_));
        assertEquals(1, amp(alex, MobEffects.f_19603_));
        assertTrue(alex.getTags().contains("HH.Fx.Spark"));
    }

    // job 35
    @Test
    void mindAbilities() {
        has("Mind.dominate", "[chat Steve] Dominate: 1 thrall(s), 1 mind(s) seized.");
        has("Mind.blast", "..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 8 minecraft:magic", "minecraft:nausea 4 0 true", "] Mental Blast");
        has("Mind.sense", "run team add HH.Glow.Mind", "run team modify HH.Glow.Mind color yellow", "..24,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run team join HH.Glow.Mind @s",
                "minecraft:glowing 2 0 true", "] Psychic Sense");
        // The slowness is given first so that Purification has something to clear.
        h.run("/effect give Steve minecraft:slowness 30 1");
        has("Mind.purify", "..8,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect clear @s", "] Purification");
        assertTrue(me.getActiveEffects().isEmpty());
        has("Mind.locate", "[chat Steve] Psychic Locate armed — chat a structure or /hhlocate");
        assertTrue(me.getPersistentData().m_128441_("HHMindLocateUntil"));
        // Telepathy and Dream Trap select only players (@a) in range, not every entity.
        has("Mind.telepathy", "@a[distance=..20,tag=!HH.AoE.Caster] run effect give @s minecraft:glowing 2 0 true", "minecraft:slowness 2 1 true", "] Telepathy");
        has("Mind.dream", "@a[distance=..16,tag=!HH.AoE.Caster] run effect give @s minecraft:blindness 6 0 true", "minecraft:nausea 8 0 true",
                "minecraft:slowness 6 2 true", "] Dream Trap");
        has("Mind.astral", "] Astral Projection", "Astral mind — 10s spectator");
        assertEquals(GameType.SPECTATOR, me.getGameMode());
    }

    // job 36
    @Test
    void realityAbilities() {
        // Petrify zeroes the zombie's motion scale and gives it two effects, at amplifiers 6 and
        // 4.
        has("Reality.petrify", "execute as " + zid + " run scale set pehkui:motion 0.0 @s", "[chat Steve] Petrified.");
        assertEquals(6, amp(z, MobEffects.f_19597_));
        assertEquals(4, amp(z, MobEffects.f_19599_));
        assertTrue(z.getTags().contains("HH.Fx.Smoke"));
        has("Reality.size", "execute as " + zid + " run scale set pehkui:base 2.5 @s", "Size Warp — target enlarged.");
        has("Reality.construct", id + " at @s run summon iron_golem ^ ^ ^3 {PlayerCreated:1b,Tags:[\"HH.Gauntlet.Construct\"]}", "] Construct — 20s");
        has("Reality.phase", "] Intangible Phase");
        assertTrue(tagged("HH.Gauntlet.Phasing"));
        has("Reality.earth", "run fill ^-1 ^ ^2 ^1 ^3 ^2 minecraft:dirt replace air", "run fill ^-1 ^ ^3 ^1 ^3 ^3 minecraft:dirt replace air",
                "..6,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect give @s minecraft:slowness 6 4 true", "] Earth Pillar");
        has("Reality.illusion", "run summon armor_stand ~ ~ ~ {Invisible:1b", "Tags:[\"HH.Gauntlet.Illusion\"]}", "pehkui:visibility 0.0", "] Illusion — 8s");
        // Illusion also gives Steve an effect at amplifier 0, along with the zero visibility
        // scale.
        assertEquals(0, amp(me, MobEffects.f_19609_));
        has("Reality.bubbles", "] Bubble Ward");
        // Bubble Ward keeps both a tag and a persistent boolean flag on Steve.
        assertTrue(tagged("HH.Reality.BubbleWard") && me.getPersistentData().m_128471_("HHRealityBubbleWard"));
        has("Reality.distort", "] Distort Reality");
        assertTrue(tagged("HH.Reality.Distorting"));
        has("Reality.rewrite", "] Matter Rewrite", "Matter Rewrite: ");
        has("Reality.cloak", "run scale set pehkui:visibility 0.0 @s", "] Aether Cloak");
        assertTrue(tagged("HH.Reality.Cloaked"));
    }

    // job 37
    @Test
    void soulAbilities() {
        has("Soul.sight", "run team modify HH.Glow.Soul color gold", "..24,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run team join HH.Glow.Soul @s", "] Soul Sight");
        has("Soul.siphon", "..10,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 4 minecraft:magic", "run scale set pehkui:attack 0.35 @s",
                "run tag @s add HH.Soul.Siphoned", "] Soul Siphon");
        has("Soul.seal", "execute as " + zid + " at @s run fill ~-1 ~ ~-1 ~1 ~2 ~1 minecraft:iron_bars replace air", "[chat Steve] Soul Sealed.");
        assertEquals(6, amp(z, MobEffects.f_19597_));
        has("Soul.shove", "execute as " + zid + " at @s facing entity " + id + " eyes run tp @s ^ ^0.4 ^-1.5", "] Soul Shove");
        assertEquals(8f, z.getHealth());
        assertTrue(z.getTags().contains("HH.Fx.Soul"));
        // Alex is the only other online player, so the Glass Ball lists him as choice 1.
        has("Soul.glass", "] Glass Ball", "[chat Steve] 1. Alex");
        has("Soul.death", "..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 14 minecraft:magic", "run tag @s add HH.Fx.Soul", "] Death Pulse");
        has("Soul.spirit", "run summon vex ~ ~1 ~ {LifeTicks:200,Tags:[\"HH.Gauntlet.Spirit\"]}", "summon vex ~1 ~1 ~", "summon vex ~-1 ~1 ~", "] Spirit Summon");
        has("Soul.life", "@a[distance=..10,tag=!HH.AoE.Caster] run effect give @s minecraft:regeneration 6 2 true", "] Life Surge");
        // Life Surge leaves Steve with effects at amplifiers 3 and 2, and tags him for the heal
        // particle.
        assertEquals(3, amp(me, MobEffects.f_19605_));
        assertEquals(2, amp(me, MobEffects.f_19617_));
        assertTrue(tagged("HH.Fx.Heal"));
    }

    // job 38
    @Test
    void timeAbilities() {
        has("Time.dilate", "..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run tag @s add HH.Time.Dilated", "scale set pehkui:motion 0.15 @s",
                "minecraft:slowness 2 3 true", "] Time Dilation");
        has("Time.lock", "run tag @s add HH.Time.Locked", "scale set pehkui:motion 0 @s", "minecraft:slowness 2 6 true", "] Time Lock");
        has("Time.rewind", "] Rewind", "Rewind: locked");
        has("Time.chrono", "] Personal Chrono", "Personal Chrono — 12s of accelerated time");
        has("Time.age", "] Age Beam");
        assertTrue(tagged("HH.Time.AgingBeam"));
        // Precognition makes everything within 32 glow for 8 seconds and gives Steve an effect at
        // amplifier 0.
        has("Time.precog", "..32,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect give @s minecraft:glowing 8 0 true", "] Precognition — 8s");
        assertEquals(0, amp(me, MobEffects.f_19611_));
        // Generic damage of 10 leaves Steve at 10, so Temporal Heal's result of 18 means 8 was
        // restored, with regeneration at amplifier 2.
        h.hurt(me, 10, "generic", null);
        has("Time.heal", "] Temporal Heal");
        assertEquals(18f, me.getHealth());
        assertEquals(2, amp(me, MobEffects.f_19605_));
        // Time Loop stores a block position, so -3.4 64 2.5 is floored to -4 64 2 in the return
        // teleport after Steve moves away.
        h.run("move -3.4 64 2.5");
        has("Time.loop", "[chat Steve] Time Loop marked. Use again to return.");
        h.run("move 30 70 30");
        has("Time.loop", "[command] execute in minecraft:overworld run tp Steve -4 64 2", "[chat Steve] Time Loop — returned to mark.");
        assertTrue(tagged("HH.Fx.Arc"));
    }
}
