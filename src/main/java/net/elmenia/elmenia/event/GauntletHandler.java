/*
 * Runs the gauntlet power's server-side player tick and its hurt handling. Each END-phase tick
 * first runs InfinityStrain. It then either handles an unequip pulse and stops, or, for holders of
 * the power, reads the socket map and consumes one-shot pulses in a fixed order (status, socket,
 * unsocket, snap, blip), re-reading the sockets after each change. After that it runs the ability
 * tags through GauntletAbilities, ticks the temporary state, releases stored absorb damage, and
 * finishes with GauntletStrain on the latest socket map. The hurt handler fills the absorb
 * accumulator that the tick later releases, and cancels non-magic damage while phasing.
 */
package net.elmenia.elmenia.event;

import java.util.Map;
import java.util.UUID;

import net.elmenia.elmenia.gauntlet.GauntletAbilities;
import net.elmenia.elmenia.gauntlet.GauntletIds;
import net.elmenia.elmenia.gauntlet.GauntletSnap;
import net.elmenia.elmenia.gauntlet.GauntletSockets;
import net.elmenia.elmenia.gauntlet.GauntletStrain;
import net.elmenia.elmenia.gauntlet.GauntletTempState;
import net.elmenia.elmenia.gauntlet.InfinityStrain;
import net.elmenia.elmenia.util.DcCommands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.PowerUtil;
import net.threetag.palladium.power.SuperpowerUtil;

/* Server-side tick for players holding the gauntlet power.
*
* Reads gameplay command tags (HH.Gauntlet.*) and runs their side effects:
* socket/unsocket/snap/blip, absorb accumulator + release, phasing, and
* the socket strain model. */
@Mod.EventBusSubscriber(modid = "dakota_cosmic")
public final class GauntletHandler {
    /** Held triggers and the tag each one's handle sets. */
    private static final Map<String, String> HELD_SETS = Map.of(
            "HH.IG.Power.forcefield", "HH.Power.Forcefield", "HH.IG.Reality.cloak", "HH.Reality.Cloaked",
            "HH.IG.Reality.bubbles", "HH.Reality.BubbleWard", "HH.IG.Reality.distort", "HH.Reality.Distorting",
            "HH.IG.Reality.phase", "HH.Gauntlet.Phasing", "HH.IG.Time.rewind", "HH.Time.Rewinding",
            "HH.IG.Time.age", "HH.Time.AgingBeam");

    private GauntletHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only END-phase ticks on the server side continue; the ServerPlayer check below also
        // binds player.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // InfinityStrain runs before the power check, so it ticks even for players without the
        // gauntlet power and on the unequip tick.
        InfinityStrain.tick(player);

        /* Unequip pulse: clear all gauntlet state. */
        if (player.m_19880_().contains("HH.Gauntlet.UnequipPulse")) {
            // The pulse tag is removed first so the unequip runs once; the return skips everything
            // else this tick, strain included.
            player.m_20137_("HH.Gauntlet.UnequipPulse");
            handleUnequip(player);
            return;
        }

        // Without the power, none of the socket, pulse or ability handling runs, so pulse tags are
        // not consumed on such ticks.
        if (!hasGauntletPower(player)) return;

        /* Read sockets once; re-read after socket/unsocket/snap/blip
         * mutations so strain sees the new layout. */
        Map<String, Boolean> socks = GauntletSockets.getSockets(player);
        GauntletSockets.syncSocketTags(player, socks);

        /* Remove the individual stone superpowers once while the gauntlet power is held. */
        if (!player.getPersistentData().m_128471_("HHIgStrippedStoneHud")) {
            player.getPersistentData().m_128379_("HHIgStrippedStoneHud", true);
            stripStoneHud(player);
        }

        /* --- One-shot pulse tags. --- */
        if (consumePulse(player, "HH.Gauntlet.StatusPulse")) doStatus(player, socks);
        if (consumePulse(player, "HH.Gauntlet.SocketPulse")) {
            doSocket(player);
            // Re-reading after each change means the final GauntletStrain call sees the layout
            // left by every pulse handled this tick.
            socks = GauntletSockets.getSockets(player);
            GauntletSockets.syncSocketTags(player, socks);
        }
        if (consumePulse(player, "HH.Gauntlet.UnsocketPulse")) {
            doUnsocket(player);
            socks = GauntletSockets.getSockets(player);
            GauntletSockets.syncSocketTags(player, socks);
        }
        if (consumePulse(player, "HH.Gauntlet.SnapPulse")) {
            GauntletSnap.doSnap(player);
            socks = GauntletSockets.getSockets(player);
            GauntletSockets.syncSocketTags(player, socks);
        }
        if (consumePulse(player, "HH.Gauntlet.BlipPulse")) {
            GauntletSnap.doBlip(player);
            socks = GauntletSockets.getSockets(player);
            GauntletSockets.syncSocketTags(player, socks);
        }

        /* --- Ability tags: handled each tick; non-held ones are consumed. --- */
        // Held tags stay in place, so handle runs for them every tick until something else removes
        // them; once one is gone, the tag (and bubble ward data) it set goes too. Absorbing is left
        // to the release below.
        for (String tag : GauntletAbilities.PULSE_TAGS) {
            // A tag in HELD_KEEP is left in place and handled again next tick; any other tag is
            // removed right after its single handle call.
            if (player.m_19880_().contains(tag)) {
                GauntletAbilities.handle(player, tag);
                if (!GauntletAbilities.HELD_KEEP.contains(tag)) {
                    player.m_20137_(tag);
                }
            } else if (HELD_SETS.containsKey(tag)) {
                // When a trigger from HELD_SETS is absent, the effect tag its handle set is
                // removed; losing HH.IG.Time.age, for example, removes HH.Time.AgingBeam. This
                // runs on every tick the trigger is absent.
                player.m_20137_(HELD_SETS.get(tag));
            }
        }
        // The bubble ward data follows the trigger tag itself, so it is dropped on any tick
        // without HH.IG.Reality.bubbles.
        if (!player.m_19880_().contains("HH.IG.Reality.bubbles")) {
            player.getPersistentData().m_128473_("HHRealityBubbleWard");
        }

        /* --- Tick down temporary state expiry. --- */
        GauntletTempState.tickExpiry(player);

        /* --- Absorb accumulator release when no longer absorbing. ---
        * Deals the accumulated absorbed damage to nearby entities,
        * capped at 40. */
        UUID uuid = player.m_20148_();
        // The release fires on a tick where the absorb trigger is gone but the Absorbing state tag
        // remains; removing Absorbing here makes it fire once and stops onLivingHurt from storing
        // more.
        if (!player.m_19880_().contains("HH.IG.Power.absorb")
                && player.m_19880_().contains("HH.Gauntlet.Absorbing")) {
            double stored = GauntletTempState.getAbsorb(uuid);
            player.m_20137_("HH.Gauntlet.Absorbing");
            if (stored > 0) {
                // A stored 12.7 deals 12 damage; a stored 95 deals the cap of 40, while the
                // message still reports 95.
                int dmg = Math.min(40, (int) Math.floor(stored));
                // The temporary HH.AoE.Caster tag lets the selector below leave the player out of
                // their own release; it is removed right afterwards.
                DcCommands.silent(player,
                        "execute as " + uuid + " at @s run tag @s add HH.AoE.Caster");
                // Hits every entity within 8 blocks except items, experience orbs and the tagged
                // caster, each for dmg magic damage.
                DcCommands.silent(player,
                        "execute as " + uuid + " at @s as @e[distance=..8,tag=!HH.AoE.Caster,"
                                + "type=!item,type=!experience_orb] run "
                                + "damage @s " + dmg + " minecraft:magic");
                DcCommands.silent(player,
                        "execute as " + uuid + " at @s run tag @s remove HH.AoE.Caster");
                player.m_5661_(Component.m_237113_(
                        "Released " + (int) Math.floor(stored) + " absorbed power")
                        .m_130938_(s -> s.m_178520_(0xFF55FF)), true);
            }
            // The accumulator is cleared even when nothing was stored, so the next absorb starts
            // from zero.
            GauntletTempState.clearAbsorb(uuid);
        }

        /* --- Passive strain on socketed stones. --- */
        GauntletStrain.tick(player, socks);
    }

    /** Absorbing -> damage stored and canceled. Phasing -> non-magic damage canceled. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        // Absorb is checked first, so a player who is both absorbing and phasing stores the damage
        // instead of phasing through it; HIGH priority runs this before normal-priority listeners.
        if (victim.m_19880_().contains("HH.Gauntlet.Absorbing")) {
            GauntletTempState.addAbsorb(victim.m_20148_(), event.getAmount());
            event.setCanceled(true);
            return;
        }
        if (victim.m_19880_().contains("HH.Gauntlet.Phasing")) {
            DamageSource source = event.getSource();
            // Magic is judged by whether the source's m_19385_ string contains magic, ignoring
            // case; a null source or null id counts as non-magic, so the damage is canceled.
            String msgId = source != null ? source.m_19385_() : null;
            boolean magic = msgId != null
                    && msgId.toLowerCase().contains("magic");
            if (magic) return;
            event.setCanceled(true);
        }
    }

    /**
     * Removing HHIgStrippedStoneHud here lets the next tick that has the power strip the stone
     * superpowers again.
     */
    private static void handleUnequip(ServerPlayer player) {
        GauntletSockets.clearHeldExtras(player);
        GauntletSockets.clearGauntletTags(player);
        player.getPersistentData().m_128473_("HHIgStrippedStoneHud");
        GauntletTempState.clearAmpKeysFor(player.m_20148_());
        stripStoneHud(player);
    }

    private static void stripStoneHud(ServerPlayer player) {
        // Issues one silent superpower remove command per id in STONE_ITEM_IDS, aimed at the
        // player by name.
        String name = player.m_36316_().getName();
        for (ResourceLocation id : GauntletIds.STONE_ITEM_IDS) {
            DcCommands.silent(player, "superpower remove " + id + " " + name);
        }
    }

    private static void doStatus(ServerPlayer player, Map<String, Boolean> socks) {
        StringBuilder parts = new StringBuilder();
        // Builds label:Y or label:- pairs joined by single spaces; a key missing from the map
        // shows as -.
        for (String key : GauntletIds.STONE_KEYS) {
            if (parts.length() > 0) parts.append(' ');
            parts.append(GauntletIds.labelForKey(key)).append(':')
                    .append(Boolean.TRUE.equals(socks.get(key)) ? 'Y' : '-');
        }
        tell(player, "Gauntlet [" + GauntletSockets.socketCount(socks) + "/6] " + parts,
                0xFFAA00);
        // A true scorched entry adds a warning line after the count line.
        if (Boolean.TRUE.equals(socks.get("scorched"))) {
            tell(player, "Gauntlet is scorched from the Snap.", 0xFF5555);
        }
        tell(player, "Crouch + hold a stone slot to open its ability wheel.", 0xAAAAAA);
    }

    private static void doSocket(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        // An empty hand passes null to keyForItem; a null key means the item is not a stone, so
        // socketing stops with a hint.
        ResourceLocation itemId = main.m_41619_() ? null
                : ForgeRegistries.ITEMS
                        .getKey(main.m_41720_());
        String key = GauntletIds.keyForItem(itemId);
        if (key == null) {
            tell(player, "Hold an Infinity Stone in your main hand "
                    + "(Gauntlet in offhand).", 0xFF5555);
            return;
        }
        // An already-socketed stone is refused before setSocket, so the held item is not used up.
        Map<String, Boolean> socks = GauntletSockets.getSockets(player);
        if (Boolean.TRUE.equals(socks.get(key))) {
            tell(player, GauntletIds.labelForKey(key) + " Stone is already socketed.", 0xFFFF55);
            return;
        }
        if (!GauntletSockets.setSocket(player, key, true)) {
            tell(player, "Could not socket — hold the Gauntlet in your offhand.", 0xFF5555);
            return;
        }
        // One item is taken from the main hand only after setSocket reports success.
        main.m_41774_(1);
        player.m_20049_("HH.Fx.Spark");
        Map<String, Boolean> after = GauntletSockets.getSockets(player);
        tell(player, "Socketed the " + GauntletIds.labelForKey(key)
                + " Stone. (" + GauntletSockets.socketCount(after) + "/6)", 0xFFAA00);
        // The fresh socket map is synced here, and onPlayerTick syncs once more after this
        // returns.
        GauntletSockets.syncSocketTags(player, after);
    }

    private static void doUnsocket(ServerPlayer player) {
        Map<String, Boolean> socks = GauntletSockets.getSockets(player);
        String pick = null;
        /* Pull the last socketed stone in key order. */
        for (int i = GauntletIds.STONE_KEYS.length - 1; i >= 0; i--) {
            if (Boolean.TRUE.equals(socks.get(GauntletIds.STONE_KEYS[i]))) {
                pick = GauntletIds.STONE_KEYS[i];
                break;
            }
        }
        if (pick == null) {
            tell(player, "No Stones socketed.", 0xFF5555);
            return;
        }
        GauntletSockets.setSocket(player, pick, false);
        ResourceLocation item = GauntletIds.itemForKey(pick);
        // A key with no item id is still unsocketed, just without a give command.
        if (item != null) {
            DcCommands.silent(player, "give " + player.m_36316_().getName()
                    + " " + item + " 1");
        }
        tell(player, "Unsocketed the " + GauntletIds.labelForKey(pick) + " Stone.", 0xFFAA00);
        GauntletSockets.syncSocketTags(player, GauntletSockets.getSockets(player));
    }

    /** Returns true if {@code tag} was present and removes it. */
    private static boolean consumePulse(ServerPlayer player, String tag) {
        if (player.m_19880_().contains(tag)) {
            player.m_20137_(tag);
            return true;
        }
        return false;
    }

    private static boolean hasGauntletPower(ServerPlayer player) {
        // PowerUtil is tried first, and any Throwable falls through to SuperpowerUtil; if both
        // throw, the player counts as lacking the power. A false from the first call returns
        // without trying the second.
        try {
            return PowerUtil.hasPower(player, GauntletIds.POWER_ID);
        } catch (Throwable ignored) { }
        try {
            return SuperpowerUtil.hasSuperpower(player, GauntletIds.POWER_ID);
        } catch (Throwable ignored) { }
        return false;
    }

    private static void tell(ServerPlayer player, String msg, int color) {
        player.m_213846_(Component.m_237113_(msg)
                .m_130938_(s -> s.m_178520_(color)));
    }
}
