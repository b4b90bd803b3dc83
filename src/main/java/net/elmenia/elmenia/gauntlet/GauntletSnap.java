/*
 * Runs the Snap and the Blip for a player whose gauntlet holds all six stones. doSnap checks the
 * sockets, gathers candidates with collectLiving, shuffles them and dusts the first half, writing
 * each victim into GauntletDustStore. doBlip walks that store, restores online players through
 * restorePlayer and summons mobs again by server command. The store links the two, so a Blip can
 * restore victims of any earlier Snap that are still recorded.
 */
package net.elmenia.elmenia.gauntlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.elmenia.elmenia.anim.DcAnim;
import net.elmenia.elmenia.stone.MindAbilities;
import net.elmenia.elmenia.util.AoETargets;
import net.elmenia.elmenia.util.DcCommands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Infinity Snap / Blip.
 * <p>
 * <b>Snap:</b> randomly dusts half of the living entities in the wielder's dimension (other players
 * and any living mob except the wielder and junk targets).
 * Dusted players go spectator + tagged; dusted mobs are stored by UUID and killed.
 * <p>
 * <b>Blip:</b> restores online dusted players to their saved game mode and re-summons dusted mobs
 * at their recorded location. Both cost the wielder health and XP and leave the gauntlet scorched.
 */
public final class GauntletSnap {

    private GauntletSnap() {}

    /** Snap: dust half the collected entities. Requires all 6 sockets. */
    public static void doSnap(ServerPlayer player) {
        if (player == null) return;
        Map<String, Boolean> socks = GauntletSockets.getSockets(player);
        int count = GauntletSockets.socketCount(socks);
        // The count is read from the offhand gauntlet, so a player without one sees 0/6 here.
        if (count < 6) {
            tell(player, "The Snap requires all six Stones. (" + count + "/6)", 0xFF5555);
            return;
        }

        List<LivingEntity> targets = collectLiving(player);
        Collections.shuffle(targets);
        // Integer division rounds down: 5 targets dust 2, and 1 target would dust 0, so it is
        // raised to 1. An empty list stays at 0.
        int half = targets.size() / 2;
        if (half < 1 && !targets.isEmpty()) half = 1;

        int dustPlayers = 0;
        int killMobs = 0;
        for (int i = 0; i < half; i++) {
            LivingEntity ent = targets.get(i);
            // Players are not killed; dustPlayer records them and switches them to spectator.
            if (ent instanceof ServerPlayer victim) {
                dustPlayer(victim);
                dustPlayers++;
                continue;
            }
            UUID eid = ent.m_20148_();
            String type = String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(ent.m_6095_()));
            // A mob's entry records the wielder's dimension, which is also the mob's because
            // collectLiving scans only the wielder's level. Its position is kept as doubles and
            // floored when it is summoned again.
            GauntletDustStore.put(eid, GauntletDustStore.DustEntry.mob(
                    eid, type,
                    player.m_9236_().m_46472_().m_135782_().toString(),
                    ent.m_20185_(), ent.m_20186_(), ent.m_20189_()));
            ent.m_20049_(GauntletIds.FX_SMOKE);
            ent.m_6074_();
            killMobs++;
        }

        // Cost: the wielder takes magic damage and loses XP.
        player.m_6469_(player.m_269291_().m_269425_(), 14.0F);
        player.m_6756_(-500);
        // setSocket writes the scorched flag into the gauntlet's NBT because it accepts any key.
        // The entity tag is added directly so it is present without a syncSocketTags call.
        GauntletSockets.setSocket(player, GauntletIds.NBT_SCORCHED, true);
        player.m_20049_(GauntletIds.TAG_SCORCHED);
        player.m_20049_(GauntletIds.FX_SOUL);
        DcAnim.pulse(player, DcAnim.Id.CAST, 20, false);
        DcAnim.landFeel(player, 1.0F, 16);

        MinecraftServer server = player.m_20194_();
        if (server != null) {
            server.m_6846_().m_240416_(
                    Component.m_237113_(player.m_36316_().getName() + " snapped their fingers.")
                            .m_130938_(s -> s.m_178520_(0xAA0000).m_131136_(true)), false);
        }
        tell(player, "Snap: " + dustPlayers + " player(s), " + killMobs + " creature(s) of " + targets.size(),
                0xFFAA00);
    }

    /** Blip: restore dust store (players → original mode, mobs → re-summon at recorded spot). */
    public static void doBlip(ServerPlayer player) {
        if (player == null) return;
        Map<String, Boolean> socks = GauntletSockets.getSockets(player);
        int count = GauntletSockets.socketCount(socks);
        if (count < 6) {
            tell(player, "The Blip requires all six Stones. (" + count + "/6)", 0xFF5555);
            return;
        }

        MinecraftServer server = player.m_20194_();
        int restored = 0;
        int mobs = 0;
        // Loops over a copy of the keys because restorePlayer and the mob branch remove entries
        // from the live map during the loop.
        for (UUID key : new ArrayList<>(GauntletDustStore.all().keySet())) {
            GauntletDustStore.DustEntry entry = GauntletDustStore.get(key);
            if (entry == null) continue;
            if ("player".equals(entry.type())) {
                // restorePlayer does not find offline players, so their entries stay in the store
                // and a later Blip can still bring them back.
                if (restorePlayer(server, entry)) restored++;
            } else if ("mob".equals(entry.type())) {
                if (server != null && entry.entityType() != null && entry.dim() != null) {
                    // Coordinates are floored to whole blocks, so x = -3.7 becomes -4 and y = 64.9
                    // becomes 64. mobs counts the commands sent, not spawns that were confirmed.
                    DcCommands.silent(server, "execute in " + entry.dim() + " run summon "
                            + entry.entityType() + " " + (int) Math.floor(entry.x())
                            + " " + (int) Math.floor(entry.y()) + " " + (int) Math.floor(entry.z()));
                    mobs++;
                }
                // A mob entry is removed even when the summon was skipped because server,
                // entityType or dim was null.
                GauntletDustStore.remove(key);
            }
        }

        player.m_6469_(player.m_269291_().m_269425_(), 10.0F);
        player.m_6756_(-400);
        // Unlike doSnap, this sets only the flag on the item; TAG_SCORCHED is not added to the
        // player.
        GauntletSockets.setSocket(player, GauntletIds.NBT_SCORCHED, true);

        DcAnim.pulse(player, DcAnim.Id.CAST, 16, false);
        DcAnim.landFeel(player, 0.85F, 12);
        if (server != null) {
            server.m_6846_().m_240416_(
                    Component.m_237113_(player.m_36316_().getName() + " undid the Snap.")
                            .m_130938_(s -> s.m_178520_(0x55FFFF).m_131136_(true)), false);
        }
        tell(player, "Blip: " + restored + " player(s), " + mobs + " creature(s).", 0x55FFFF);
    }

    private static void dustPlayer(ServerPlayer victim) {
        // A player who is already in spectator is recorded as survival, so restoring from this
        // entry never puts them back in spectator.
        String prev = MindAbilities.gameModeName(victim);
        if ("spectator".equals(prev)) prev = "survival";
        UUID id = victim.m_20148_();
        GauntletDustStore.put(id, GauntletDustStore.DustEntry.player(
                id, victim.m_36316_().getName(), prev,
                victim.m_9236_().m_46472_().m_135782_().toString(),
                victim.m_20185_(), victim.m_20186_(), victim.m_20189_()));
        victim.getPersistentData().m_128379_(GauntletIds.NBT_DUSTED, true);
        victim.getPersistentData().m_128359_(GauntletIds.NBT_PREV_GM, prev);
        victim.m_20049_(GauntletIds.TAG_DUSTED);
        victim.m_20049_(GauntletIds.FX_SMOKE);
        victim.m_143403_(GameType.SPECTATOR);
        victim.m_213846_(Component.m_237113_("You have been reduced to atoms…")
                .m_130938_(s -> s.m_178520_(0x555555)));
    }

    private static boolean restorePlayer(MinecraftServer server,
                                         GauntletDustStore.DustEntry entry) {
        if (server == null || entry == null || !"player".equals(entry.type()) || entry.uuid() == null) {
            return false;
        }
        ServerPlayer target = server.m_6846_().m_11259_(entry.uuid());
        if (target == null) return false;
        // A missing or spectator mode falls back to survival, and SURVIVAL is passed to GameType
        // as the fallback for a name it does not recognise.
        String prev = entry.prevGM() != null ? entry.prevGM() : "survival";
        if ("spectator".equals(prev)) prev = "survival";
        target.m_143403_(GameType.m_46402_(prev, GameType.SURVIVAL));
        target.getPersistentData().m_128473_(GauntletIds.NBT_DUSTED);
        target.getPersistentData().m_128473_(GauntletIds.NBT_PREV_GM);
        target.m_20137_(GauntletIds.TAG_DUSTED);
        target.m_20049_(GauntletIds.FX_HEAL);
        target.m_213846_(Component.m_237113_("You return from dust.")
                .m_130938_(s -> s.m_178520_(0x55FFFF)));
        GauntletDustStore.remove(entry.uuid());
        return true;
    }

    private static List<LivingEntity> collectLiving(ServerPlayer caster) {
        List<LivingEntity> out = new ArrayList<>();
        // If the caster's level is not a ServerLevel this returns an empty list, so doSnap dusts
        // nothing but still applies its cost.
        if (!(caster.m_9236_() instanceof ServerLevel level)) return out;
        for (ServerPlayer p : level.m_6907_()) {
            if (p == null || p == caster || !p.m_6084_()) continue;
            // Players who are already dusted are skipped, so a second Snap cannot record them
            // again and replace the mode saved at their first dusting.
            if (p.m_19880_().contains(GauntletIds.TAG_DUSTED)) continue;
            out.add(p);
        }
        for (Entity e : level.m_8583_()) {
            if (e instanceof LivingEntity living
                    && living != caster
                    && living.m_6084_()
                    && !(living instanceof ServerPlayer)
                    && !AoETargets.isJunk(living)) {
                out.add(living);
            }
        }
        return out;
    }

    private static void tell(ServerPlayer player, String msg, int color) {
        player.m_213846_(Component.m_237113_(msg).m_130938_(s -> s.m_178520_(color)));
    }
}
