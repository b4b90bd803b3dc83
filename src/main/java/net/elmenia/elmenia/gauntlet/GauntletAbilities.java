/*
 * Turns one ability tag into its in-game effect for one server player, with each ability named by
 * a "HH.IG.<stone>.<ability>" string. handle matches the tag and runs that ability's steps, then
 * reports to the caster through tell (chat) or actionbar. Most steps are commands built as strings
 * and run through asSelf or cmd, both of which end in DcCommands.silent. Other steps give mob
 * effects directly, set Pehkui scales through DcPehkui, add marker strings to entities, or pass
 * work to SpaceWarpArm, MindAbilities, MindDominate and GauntletTempState. GauntletTempState holds
 * the timers, stored amounts and loop marks shared between calls, keyed by the player's UUID or
 * its string form.
 */
package net.elmenia.elmenia.gauntlet;

import java.util.Set;
import java.util.UUID;

import net.elmenia.elmenia.compat.DcPehkui;
import net.elmenia.elmenia.stone.MindAbilities;
import net.elmenia.elmenia.stone.MindDominate;
import net.elmenia.elmenia.stone.SpaceWarpArm;
import net.elmenia.elmenia.util.DcCommands;
import net.elmenia.elmenia.util.LookRay;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Server-side handlers for the 51 gauntlet ability pulse tags. Most abilities
 * are a sequence of vanilla commands run silently as the player.
 */
public final class GauntletAbilities {

    private GauntletAbilities() {}

    /**
     * Every case label in handle appears here, and this array holds no tag that handle lacks a
     * case for. A tag added here without a matching case falls into the empty default branch and
     * does nothing.
     */
    public static final String[] PULSE_TAGS = {
            "HH.IG.Space.blink", "HH.IG.Space.wormhole", "HH.IG.Space.telekinesis", "HH.IG.Space.meteor",
            "HH.IG.Space.black_hole", "HH.IG.Space.banish", "HH.IG.Space.shockwave", "HH.IG.Space.gravity",
            "HH.IG.Power.beam", "HH.IG.Power.blast", "HH.IG.Power.forcefield", "HH.IG.Power.amp",
            "HH.IG.Power.absorb", "HH.IG.Power.nullify", "HH.IG.Power.fire", "HH.IG.Power.atomize", "HH.IG.Power.bestow",
            "HH.IG.Mind.dominate", "HH.IG.Mind.blast", "HH.IG.Mind.sense", "HH.IG.Mind.purify", "HH.IG.Mind.astral",
            "HH.IG.Mind.locate", "HH.IG.Mind.telepathy", "HH.IG.Mind.dream",
            "HH.IG.Reality.cloak", "HH.IG.Reality.bubbles", "HH.IG.Reality.distort", "HH.IG.Reality.petrify",
            "HH.IG.Reality.rewrite", "HH.IG.Reality.construct", "HH.IG.Reality.phase", "HH.IG.Reality.size",
            "HH.IG.Reality.earth", "HH.IG.Reality.illusion",
            "HH.IG.Soul.sight", "HH.IG.Soul.siphon", "HH.IG.Soul.shove", "HH.IG.Soul.glass", "HH.IG.Soul.death",
            "HH.IG.Soul.spirit", "HH.IG.Soul.life", "HH.IG.Soul.seal",
            "HH.IG.Time.dilate", "HH.IG.Time.lock", "HH.IG.Time.rewind", "HH.IG.Time.chrono", "HH.IG.Time.age",
            "HH.IG.Time.precog", "HH.IG.Time.heal", "HH.IG.Time.loop",
    };

    /**
     * Holds 18 of the tags in PULSE_TAGS, and each of them also has a case in handle. This file
     * does not read the set; it is exposed for other code to check tags against.
     */
    public static final Set<String> HELD_KEEP = Set.of(
            "HH.IG.Space.telekinesis", "HH.IG.Space.black_hole", "HH.IG.Space.gravity",
            "HH.IG.Power.beam", "HH.IG.Power.forcefield", "HH.IG.Power.absorb",
            "HH.IG.Mind.sense", "HH.IG.Mind.telepathy",
            "HH.IG.Reality.cloak", "HH.IG.Reality.bubbles", "HH.IG.Reality.distort", "HH.IG.Reality.phase",
            "HH.IG.Soul.sight", "HH.IG.Soul.siphon",
            "HH.IG.Time.dilate", "HH.IG.Time.lock", "HH.IG.Time.rewind", "HH.IG.Time.age"
    );

    /**
     * Runs the ability named by tag, once per call. Any case that returns early (no target found)
     * skips its feedback message as well as its effect.
     */
    public static void handle(ServerPlayer player, String tag) {
        // A null player or tag returns quietly. An unknown tag does the same through the default
        // branch.
        if (player == null || tag == null) return;
        // The UUID form is passed to GauntletTempState calls that take a UUID. The string form is
        // spliced into command text as an entity selector and used as a string key.
        UUID id = player.m_20148_();
        String sid = id.toString();
        switch (tag) {
            // ^ ^ ^28 is relative to the player's facing, so the player moves 28 blocks straight
            // along the look direction, even up or down.
            case "HH.IG.Space.blink" -> { asSelf(player, "tp @s ^ ^ ^28"); actionbar(player, "Blink", 0x55FFFF); }

            // Only arms the wormhole and tells the player what to send next. The jump itself is
            // done by SpaceWarpArm code that reads that later input.
            case "HH.IG.Space.wormhole" -> { SpaceWarpArm.arm(player); tell(player, "Wormhole armed — chat x y z [dimension] or /hhspace", 0x55FFFF); }

            case "HH.IG.Space.telekinesis" -> {
                // Lookup range is 24 blocks; with nothing in the ray the player gets a red notice
                // and nothing moves.
                Entity t = LookRay.lookTarget(player, 24);
                if (t == null) { actionbar(player, "Telekinesis — no target", 0xFF5555); return; }
                // The target is made to face the caster's eyes and is then moved 0.85 blocks
                // forward and 0.2 up in its own frame. That pulls it a step toward the caster on
                // each pulse.
                cmd(player, "execute as " + t.m_20148_() + " at @s facing entity " + sid + " eyes run tp @s ^ ^0.2 ^0.85");
                actionbar(player, "Telekinesis", 0x55FFFF);
            }

            case "HH.IG.Space.meteor" -> {
                // Standard area pattern used throughout: tag the caster, run the selectors with
                // tag=!HH.AoE.Caster so the caster and dropped items or XP orbs are skipped, then
                // remove the tag. The removal must stay last or the caster would keep being
                // excluded from later area selectors, including other players' abilities.
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..16,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 12 minecraft:magic");
                // Runs after the damage line, so only entities still present after the 12 damage
                // are lifted 0.5 blocks.
                asSelf(player, "execute as @e[distance=..16,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] at @s run tp @s ~ ~0.5 ~");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Meteor Pull", 0x55FFFF);
            }

            case "HH.IG.Space.black_hole" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                // Everything within 10 blocks is turned to face the caster and moved 0.6 blocks
                // toward them. Only entities within 4 blocks then take 6 damage, so the pull and
                // the damage use different radii.
                asSelf(player, "execute as @e[distance=..10,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] at @s facing entity " + sid + " eyes run tp @s ^ ^ ^0.6");
                asSelf(player, "execute as @e[distance=..4,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 6 minecraft:magic");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Black Hole", 0x55FFFF);
            }

            case "HH.IG.Space.banish" -> {
                Entity t = LookRay.lookTarget(player, 20);
                if (t == null) { tell(player, "Banish — look at a target.", 0xFF5555); return; }
                // The random offset lies between -200 and just under 200 on each axis. Example:
                // player x 50.3 with Math.random() giving 0.75 gives 50.3 + 100 = 150.3, floored
                // to 150. The height is always fixed at y 120.
                int bx = (int) Math.floor(player.m_20185_() + (Math.random() * 400 - 200));
                int bz = (int) Math.floor(player.m_20189_() + (Math.random() * 400 - 200));
                // Runs as the target so @s in the tp refers to it; the caster is not moved.
                cmd(player, "execute as " + t.m_20148_() + " at @s run tp @s " + bx + " 120 " + bz);
                t.m_20049_("HH.Fx.Portal");
                tell(player, "Banished.", 0x55FFFF);
            }

            case "HH.IG.Space.shockwave" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..18,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 10 minecraft:magic");
                // Same facing trick as telekinesis, but with a negative forward step. Each target
                // facing the caster moves 1.2 blocks backward, away from them, and 0.6 up.
                asSelf(player, "execute as @e[distance=..18,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] at @s facing entity " + sid + " eyes run tp @s ^ ^0.6 ^-1.2");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Shockwave", 0x55FFFF);
            }

            case "HH.IG.Space.gravity" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                // Uses the Pehkui scale command to cut motion to 0.05, and adds slowness for 2
                // seconds plus light damage. Nothing in this case resets the motion scale
                // afterward.
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run scale set pehkui:motion 0.05 @s");
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect give @s minecraft:slowness 2 4 true");
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 3 minecraft:magic");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Gravity Crush", 0x55FFFF);
            }

            case "HH.IG.Power.beam" -> {
                Entity t = LookRay.lookTarget(player, 28);
                // Damage and the effect marker apply only when a target is found. The action bar
                // message shows either way, unlike atomize, which returns early.
                if (t != null) { t.m_6469_(t.m_269291_().m_269425_(), 10); t.m_20049_("HH.Fx.Explosion"); }
                actionbar(player, "Power Beam", 0xFF55FF);
            }

            case "HH.IG.Power.blast" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..8,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 16 minecraft:magic");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Power Blast", 0xFF55FF);
            }

            // 40 ticks is 2 seconds at 20 ticks per second. The short duration suggests the effect
            // is renewed while the ability keeps pulsing.
            case "HH.IG.Power.forcefield" -> {
                player.m_20049_("HH.Power.Forcefield");
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 4, false, true));
                actionbar(player, "Forcefield", 0xFF55FF);
            }

            case "HH.IG.Power.amp" -> {
                // The 12000 ms deadline and the 240-tick effects both come to 12 seconds. It is
                // keyed by the UUID string, while construct uses the UUID object.
                GauntletTempState.setAmpUntil(sid, System.currentTimeMillis() + 12000L);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 240, 3, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 240, 2, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 240, 1, false, true));
                // Raises the caster's own Pehkui attack, attack speed and motion scales. This case
                // does not restore them; that is left to whatever reads the amp deadline.
                DcPehkui.setById(player, "pehkui:attack", 1.8f);
                DcPehkui.setById(player, "pehkui:attack_speed", 1.5f);
                DcPehkui.setById(player, "pehkui:motion", 1.4f);
                actionbar(player, "Power Amp — 12s", 0xFF55FF);
            }

            case "HH.IG.Power.absorb" -> {
                player.m_20049_("HH.Gauntlet.Absorbing");
                // Shows the stored absorb amount floored to a whole number, so 37.8 appears as 37.
                actionbar(player, "Absorbing — " + (int) Math.floor(GauntletTempState.getAbsorb(id)) + " stored", 0xFF55FF);
            }

            case "HH.IG.Power.nullify" -> {
                player.m_20049_("HH.Power.NullifyPulse");
                actionbar(player, "Nullify", 0xFF55FF);
            }

            case "HH.IG.Power.fire" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..10,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 10 minecraft:magic");
                asSelf(player, "execute as @e[distance=..10,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run data merge entity @s {Fire:160s}");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Cosmic Fire", 0xFF55FF);
            }

            // Shorter range (16) but higher damage (28) than the power beam. With no target it
            // warns in chat and applies nothing.
            case "HH.IG.Power.atomize" -> {
                Entity t = LookRay.lookTarget(player, 16);
                if (t == null) { tell(player, "Atomize — look at a target.", 0xFF5555); return; }
                t.m_6469_(t.m_269291_().m_269425_(), 28);
                t.m_20049_("HH.Fx.Explosion");
                actionbar(player, "Atomize", 0xFF55FF);
            }

            case "HH.IG.Power.bestow" -> {
                // Only players can receive this; lookPlayer returns null for other entities or an
                // empty look ray. The four 600-tick effects each last 30 seconds.
                ServerPlayer t = LookRay.lookPlayer(player, 12);
                if (t == null) { tell(player, "Power Bestowal — look at a player.", 0xFF5555); return; }
                t.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 2, false, true));
                t.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 2, false, true));
                t.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 1, false, true));
                t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 600, 1, false, true));
                t.m_20049_("HH.Fx.Spark");
                tell(player, "Bestowed power upon " + t.m_36316_().getName() + ".", 0xFF55FF);
            }

            case "HH.IG.Mind.dominate" -> {
                // The result exposes thrall and mind counts, and both are shown even when zero.
                var result = MindDominate.apply(player, 24);
                tell(player, "Dominate: " + result.thralls() + " thrall(s), " + result.minds() + " mind(s) seized.", 0xFFFF55);
            }

            case "HH.IG.Mind.blast" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 8 minecraft:magic");
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect give @s minecraft:nausea 4 0 true");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Mental Blast", 0xFFFF55);
            }

            case "HH.IG.Mind.sense" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                // Both team commands run on every pulse so the team exists with a yellow colour
                // before entities join it. Creating a team that already exists fails without
                // stopping the later commands.
                asSelf(player, "team add HH.Glow.Mind");
                asSelf(player, "team modify HH.Glow.Mind color yellow");
                asSelf(player, "execute as @e[distance=..24,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run team join HH.Glow.Mind @s");
                asSelf(player, "execute as @e[distance=..24,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect give @s minecraft:glowing 2 0 true");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Psychic Sense", 0xFFFF55);
            }

            case "HH.IG.Mind.purify" -> {
                // Clears the caster's own effects through the direct call first. The area command
                // then clears effects on others within 8 blocks, with the caster still excluded by
                // the tag.
                player.m_21219_();
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..8,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect clear @s");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Purification", 0xFFFF55);
            }

            case "HH.IG.Mind.astral" -> { player.m_20049_("HH.Mind.SpectatorPulse"); actionbar(player, "Astral Projection", 0xFFFF55); }

            case "HH.IG.Mind.locate" -> { MindAbilities.armLocate(player); tell(player, "Psychic Locate armed — chat a structure or /hhlocate", 0xFFFF55); }

            case "HH.IG.Mind.telepathy" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                // Uses @a, so only other players within 20 blocks are affected, not mobs.
                asSelf(player, "execute as @a[distance=..20,tag=!HH.AoE.Caster] run effect give @s minecraft:glowing 2 0 true");
                asSelf(player, "execute as @a[distance=..20,tag=!HH.AoE.Caster] run effect give @s minecraft:slowness 2 1 true");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Telepathy", 0xFFFF55);
            }

            case "HH.IG.Mind.dream" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @a[distance=..16,tag=!HH.AoE.Caster] run effect give @s minecraft:blindness 6 0 true");
                asSelf(player, "execute as @a[distance=..16,tag=!HH.AoE.Caster] run effect give @s minecraft:nausea 8 0 true");
                asSelf(player, "execute as @a[distance=..16,tag=!HH.AoE.Caster] run effect give @s minecraft:slowness 6 2 true");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Dream Trap", 0xFFFF55);
            }

            case "HH.IG.Reality.cloak" -> {
                player.m_20049_("HH.Reality.Cloaked");
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 0, false, true));
                DcPehkui.setById(player, "pehkui:visibility", 0.0f);
                actionbar(player, "Aether Cloak", 0xFF5555);
            }

            case "HH.IG.Reality.bubbles" -> {
                player.m_20049_("HH.Reality.BubbleWard");
                player.getPersistentData().m_128379_("HHRealityBubbleWard", true);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 4, false, true));
                actionbar(player, "Bubble Ward", 0x55FFFF);
            }

            case "HH.IG.Reality.distort" -> { player.m_20049_("HH.Reality.Distorting"); actionbar(player, "Distort Reality", 0xFF5555); }

            case "HH.IG.Reality.petrify" -> {
                Entity t = LookRay.lookTarget(player, 16);
                if (t == null) { tell(player, "Petrify — look at a target.", 0xFF5555); return; }
                DcPehkui.setById(t, "pehkui:motion", 0.0f);
                if (t instanceof LivingEntity le) {
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 6, false, true));
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 160, 4, false, true));
                }
                t.m_20049_("HH.Fx.Smoke");
                tell(player, "Petrified.", 0xFF5555);
            }

            case "HH.IG.Reality.rewrite" -> { player.m_20049_("HH.Reality.RewritePulse"); actionbar(player, "Matter Rewrite", 0xFF5555); }

            case "HH.IG.Reality.construct" -> {
                // The golem spawns 3 blocks ahead of the player's facing and carries a tag so it
                // can be found later. The 20000 ms deadline matches the 20 s in the message.
                asSelf(player, "summon iron_golem ^ ^ ^3 {PlayerCreated:1b,Tags:[\"HH.Gauntlet.Construct\"]}");
                GauntletTempState.setConstructUntil(id, System.currentTimeMillis() + 20000L);
                actionbar(player, "Construct — 20s", 0xFF5555);
            }

            case "HH.IG.Reality.phase" -> {
                player.m_20049_("HH.Gauntlet.Phasing");
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 4, false, true));
                actionbar(player, "Intangible Phase", 0xFF5555);
            }

            case "HH.IG.Reality.size" -> {
                Entity t = LookRay.lookTarget(player, 14);
                // If a target is found, it is enlarged to 2.5 with no timer set. Otherwise the
                // caster grows to 2.2 and a 12 s deadline is stored under "size_" plus the UUID
                // string.
                if (t != null) {
                    DcPehkui.setById(t, "pehkui:base", 2.5f);
                    t.m_20049_("HH.Fx.Smoke");
                    tell(player, "Size Warp — target enlarged.", 0xFF5555);
                } else {
                    DcPehkui.setById(player, "pehkui:base", 2.2f);
                    // Reuses the amp timer map with a prefixed key, so this deadline does not
                    // overwrite the caster's Power Amp deadline.
                    GauntletTempState.setAmpUntil("size_" + sid, System.currentTimeMillis() + 12000L);
                    actionbar(player, "Size Warp — self 12s", 0xFF5555);
                }
            }

            case "HH.IG.Reality.earth" -> {
                // Each fill spans 3 blocks across (^-1 to ^1) and 4 high (^ to ^3), giving up to
                // 12 dirt blocks per layer. Two layers sit 2 and 3 blocks ahead. replace air keeps
                // existing blocks intact.
                asSelf(player, "fill ^-1 ^ ^2 ^1 ^3 ^2 minecraft:dirt replace air");
                asSelf(player, "fill ^-1 ^ ^3 ^1 ^3 ^3 minecraft:dirt replace air");
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..6,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect give @s minecraft:slowness 6 4 true");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Earth Pillar", 0xFF5555);
            }

            case "HH.IG.Reality.illusion" -> {
                // Spawns an invisible marker armor stand named in gold at the caster's spot as a
                // decoy. The caster is hidden by a 160-tick effect and a Pehkui visibility scale
                // of 0.
                asSelf(player, "summon armor_stand ~ ~ ~ {Invisible:1b,Marker:1b,NoGravity:1b,CustomNameVisible:1b,CustomName:'{\"text\":\"Thanos\",\"color\":\"gold\"}',Tags:[\"HH.Gauntlet.Illusion\"]}");
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 160, 0, false, true));
                DcPehkui.setById(player, "pehkui:visibility", 0.0f);
                // 160 ticks and 8000 ms both come to 8 seconds. The "illusion_" prefix keeps this
                // deadline apart from the amp and size entries in the same map.
                GauntletTempState.setAmpUntil("illusion_" + sid, System.currentTimeMillis() + 8000L);
                actionbar(player, "Illusion — 8s", 0xFF5555);
            }

            case "HH.IG.Soul.sight" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "team add HH.Glow.Soul");
                asSelf(player, "team modify HH.Glow.Soul color gold");
                asSelf(player, "execute as @e[distance=..24,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run team join HH.Glow.Soul @s");
                asSelf(player, "execute as @e[distance=..24,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect give @s minecraft:glowing 2 0 true");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Soul Sight", 0xFFAA00);
            }

            case "HH.IG.Soul.siphon" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..10,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 4 minecraft:magic");
                asSelf(player, "execute as @e[distance=..10,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run scale set pehkui:attack 0.35 @s");
                asSelf(player, "execute as @e[distance=..10,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run tag @s add HH.Soul.Siphoned");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Soul Siphon", 0xFFAA00);
            }

            case "HH.IG.Soul.shove" -> {
                Entity t = LookRay.lookTarget(player, 16);
                if (t == null) { tell(player, "Soul Shove — look at a target.", 0xFF5555); return; }
                t.m_6469_(t.m_269291_().m_269425_(), 12);
                // Deals 12 damage first, then makes the target face the caster and steps it 1.5
                // blocks backward and 0.4 up, knocking it away.
                cmd(player, "execute as " + t.m_20148_() + " at @s facing entity " + sid + " eyes run tp @s ^ ^0.4 ^-1.5");
                t.m_20049_("HH.Fx.Soul");
                actionbar(player, "Soul Shove", 0xFFAA00);
            }

            case "HH.IG.Soul.glass" -> { player.m_20049_("HH.Soul.GlassPulse"); actionbar(player, "Glass Ball", 0xFFAA00); }

            case "HH.IG.Soul.death" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run damage @s 14 minecraft:magic");
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run tag @s add HH.Fx.Soul");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Death Pulse", 0xFFAA00);
            }

            case "HH.IG.Soul.spirit" -> {
                // Three vexes spawn one block up at the caster and one block to either side on x.
                // Each has LifeTicks 200, so they last about 10 seconds.
                asSelf(player, "summon vex ~ ~1 ~ {LifeTicks:200,Tags:[\"HH.Gauntlet.Spirit\"]}");
                asSelf(player, "summon vex ~1 ~1 ~ {LifeTicks:200,Tags:[\"HH.Gauntlet.Spirit\"]}");
                asSelf(player, "summon vex ~-1 ~1 ~ {LifeTicks:200,Tags:[\"HH.Gauntlet.Spirit\"]}");
                actionbar(player, "Spirit Summon", 0xFFAA00);
            }

            case "HH.IG.Soul.life" -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 160, 3, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 240, 2, false, true));
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @a[distance=..10,tag=!HH.AoE.Caster] run effect give @s minecraft:regeneration 6 2 true");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                player.m_20049_("HH.Fx.Heal");
                actionbar(player, "Life Surge", 0xFFAA00);
            }

            case "HH.IG.Soul.seal" -> {
                Entity t = LookRay.lookTarget(player, 14);
                if (t == null) { tell(player, "Soul Seal — look at a target.", 0xFF5555); return; }
                String tid = t.m_20148_().toString();
                // Builds a 3×3×3 box of iron bars, from one block out on each side and from the
                // target's feet to two blocks up. It fills only air, so solid blocks stay.
                cmd(player, "execute as " + tid + " at @s run fill ~-1 ~ ~-1 ~1 ~2 ~1 minecraft:iron_bars replace air");
                if (t instanceof LivingEntity le) le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 6, false, true));
                t.m_20049_("HH.Fx.Soul");
                tell(player, "Soul Sealed.", 0xFFAA00);
            }

            case "HH.IG.Time.dilate" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run tag @s add HH.Time.Dilated");
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run scale set pehkui:motion 0.15 @s");
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect give @s minecraft:slowness 2 3 true");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Time Dilation", 0x55FF55);
            }

            case "HH.IG.Time.lock" -> {
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run tag @s add HH.Time.Locked");
                // Sets Pehkui motion to 0 and slowness at amplifier 6, plus a Time.Locked tag, for
                // everything in 12 blocks. Dilate uses 0.15 and amplifier 3 instead.
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run scale set pehkui:motion 0 @s");
                asSelf(player, "execute as @e[distance=..12,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect give @s minecraft:slowness 2 6 true");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Time Lock", 0x55FF55);
            }

            case "HH.IG.Time.rewind" -> { player.m_20049_("HH.Time.Rewinding"); actionbar(player, "Rewind", 0x55FF55); }

            case "HH.IG.Time.chrono" -> { player.m_20049_("HH.Time.ChronoPulse"); actionbar(player, "Personal Chrono", 0x55FF55); }

            case "HH.IG.Time.age" -> { player.m_20049_("HH.Time.AgingBeam"); actionbar(player, "Age Beam", 0x55FF55); }

            case "HH.IG.Time.precog" -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 200, 0, false, true));
                asSelf(player, "tag @s add HH.AoE.Caster");
                asSelf(player, "execute as @e[distance=..32,tag=!HH.AoE.Caster,type=!item,type=!experience_orb] run effect give @s minecraft:glowing 8 0 true");
                asSelf(player, "tag @s remove HH.AoE.Caster");
                actionbar(player, "Precognition — 8s", 0x55FF55);
            }

            case "HH.IG.Time.heal" -> {
                // A 1-tick effect at amplifier 1 acts on the tick it is applied; the regeneration
                // then lasts 120 ticks, 6 seconds.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19601_, 1, 1, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 120, 2, false, true));
                player.m_20049_("HH.Fx.Heal");
                actionbar(player, "Temporal Heal", 0x55FF55);
            }

            case "HH.IG.Time.loop" -> {
                // Works as a two-use toggle. With no mark or an unarmed one it stores the floored
                // position and the dimension id; with an armed mark it teleports back and clears
                // it.
                GauntletTempState.LoopMark m = GauntletTempState.getLoop(id);
                if (m == null || !m.armed()) {
                    // Coordinates are floored, so a player at x -3.4 is stored as -4, not -3. The
                    // dimension is kept as a string so the return command can name it with execute
                    // in.
                    GauntletTempState.setLoop(id, new GauntletTempState.LoopMark(true, (int) Math.floor(player.m_20185_()), (int) Math.floor(player.m_20186_()), (int) Math.floor(player.m_20189_()), player.m_9236_().m_46472_().m_135782_().toString()));
                    tell(player, "Time Loop marked. Use again to return.", 0x55FF55);
                } else {
                    // Runs in the stored dimension, so the return works across dimensions. The
                    // player is named by profile name here rather than by UUID.
                    cmd(player, "execute in " + m.dim() + " run tp " + player.m_36316_().getName() + " " + m.x() + " " + m.y() + " " + m.z());
                    player.m_20049_("HH.Fx.Arc");
                    // Clearing the mark means the next use sets a new mark instead of teleporting
                    // again.
                    GauntletTempState.setLoop(id, null);
                    tell(player, "Time Loop — returned to mark.", 0x55FF55);
                }
            }

            // Unknown tags do nothing and report nothing to the player.
            default -> { }
        }
    }

    private static void asSelf(ServerPlayer p, String cmdBody) {
        cmd(p, "execute as " + p.m_20148_() + " at @s run " + cmdBody);
    }

    /**
     * Single path for all command text, so every ability command goes through DcCommands.silent
     * with this player.
     */
    private static void cmd(ServerPlayer p, String command) {
        DcCommands.silent(p, command);
    }

    /**
     * Sends the text coloured by an RGB int, 0xRRGGBB, such as 0xFF5555 for the warning messages.
     */
    private static void tell(ServerPlayer p, String msg, int color) {
        p.m_213846_(Component.m_237113_(msg).m_130938_(s -> s.m_178520_(color)));
    }

    /**
     * Same coloured text as tell, but passed to m_5661_ with true as its second argument; most
     * ability confirmations use this.
     */
    private static void actionbar(ServerPlayer p, String msg, int color) {
        p.m_5661_(Component.m_237113_(msg).m_130938_(s -> s.m_178520_(color)), true);
    }
}
