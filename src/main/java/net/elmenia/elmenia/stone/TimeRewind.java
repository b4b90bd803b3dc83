/*
 * Implements a hold-and-release rewind driven by tick, which is called per player and compares the
 * rewinding tag with a persisted flag to find the press, hold and release edges. On the press
 * edge, capture snapshots the caster and each living entity returned by AoETargets into a Pack
 * stored in REWIND under the caster's UUID. While the pack is held, onDeath marks any captured
 * entity that dies. On release, commit removes the pack, restores each surviving entity through
 * restoreOne, then rolls every level's day time back. REWIND is the only state these calls share,
 * so commit restores nothing unless capture ran first.
 */
package net.elmenia.elmenia.stone;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.elmenia.elmenia.util.AoETargets;
import net.elmenia.elmenia.util.LookRay;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class TimeRewind {
    /**
     * State of one entity at capture time; food is -1 and saturation -1 for non-players, and
     * restoreOne uses food >= 0 to decide whether to restore hunger.
     */
    private record Snap(double x, double y, double z, float yaw, float pitch,
                        float health, int food, float saturation,
                        boolean isPlayer, String playerName, String dim) {}
    /**
     * One capture: entities maps UUID to snapshot, and dead is created as a concurrent key set in
     * capture and filled by onDeath during the hold.
     */
    private record Pack(long dayTime, String dim, Map<UUID, Snap> entities, Set<UUID> dead) {}

    /* One fold-back per player (keyed by caster). */
    private static final Map<UUID, Pack> REWIND = new ConcurrentHashMap<>();

    private TimeRewind() {}

    /**
     * Must run every tick for each player, because it detects edges by comparing this tick's tag
     * with the flag written on an earlier tick.
     */
    public static void tick(ServerPlayer player) {
        if (player == null) return;
        // Players without the stone return here unless a hold is already in progress, so a release
        // after losing the stone still commits.
        if (!TimeStone.hasStone(player)
                && !player.getPersistentData().getBoolean(TimeStone.NBT_WAS_REWINDING)) return;

        // on is the live held state; was is the state persisted from earlier ticks.
        boolean on = player.getTags().contains(TimeStone.TAG_REWINDING);
        boolean was = player.getPersistentData().getBoolean(TimeStone.NBT_WAS_REWINDING);

        if (on && !was) {
            // The flag is set before capture so the next tick takes the hold branch instead of
            // capturing again.
            player.getPersistentData().putBoolean(TimeStone.NBT_WAS_REWINDING, true);
            capture(player);
            Pack p = REWIND.get(player.getUUID());
            int n = p != null ? p.entities.size() : 0;
            player.sendSystemMessage(Component.literal("Rewind: locked " + n + " fate(s). Release to fold them back.")
                    .withStyle(s -> s.withColor(0x55FF55)));
            return;
        }
        if (on && was) {
            // Sends the action-bar status once every 20 ticks rather than every tick.
            if (player.tickCount % 20 == 0) {
                Pack p = REWIND.get(player.getUUID());
                int n = p != null ? p.entities.size() : 0;
                player.displayClientMessage(Component.literal(
                                "Rewinding… " + n + " fate(s) locked — release to restore")
                        .withStyle(s -> s.withColor(0x55FF55)), true);
            }
            return;
        }
        if (!on && was) {
            // The flag is cleared before commit so the release is handled once even if commit
            // throws; commit has also already removed the pack by then.
            player.getPersistentData().remove(TimeStone.NBT_WAS_REWINDING);
            try { commit(player); }
            catch (Throwable t) {
                player.sendSystemMessage(Component.literal("Rewind failed to restore — try again.")
                        .withStyle(s -> s.withColor(0xFF5555)));
            }
        }
    }

    /** Marks a captured entity as dead in every active rewind so it is not restored. */
    public static void onDeath(LivingEntity dead) {
        if (dead == null) return;
        UUID deadUuid = dead.getUUID();
        // Every pack is checked, so an entity captured by several casters is marked dead in each;
        // entities in no pack are ignored.
        for (Pack pack : REWIND.values()) {
            if (pack.entities.containsKey(deadUuid)) {
                pack.dead.add(deadUuid);
            }
        }
    }

    private static void capture(ServerPlayer player) {
        Map<UUID, Snap> entities = new HashMap<>();
        // The caster is added explicitly because AoETargets drops the caster from its results.
        entities.put(player.getUUID(), snapshot(player));
        for (Entity e : AoETargets.targets(player, TimeStone.REWIND_RADIUS)) {
            // AoETargets can return any non-junk entity, so non-living ones are filtered out here.
            if (e instanceof LivingEntity le) {
                entities.put(le.getUUID(), snapshot(le));
            }
        }
        long day = player.level().getDayTime();
        String dim = player.level().dimension().location().toString();
        // put replaces any earlier pack this caster still held.
        REWIND.put(player.getUUID(), new Pack(day, dim, entities, ConcurrentHashMap.newKeySet()));
    }

    private static Snap snapshot(LivingEntity e) {
        float yaw = e.getYRot();
        float pitch = e.getXRot();
        float hp = e.getHealth();
        boolean isPlayer = e instanceof ServerPlayer;
        String name = "";
        // -1 marks food and saturation as not captured for non-players.
        int food = -1;
        float sat = -1f;
        String dim = e.level().dimension().location().toString();
        if (isPlayer) {
            ServerPlayer sp = (ServerPlayer) e;
            name = sp.getGameProfile().getName();
            food = sp.getFoodData().getFoodLevel();
            sat = sp.getFoodData().getSaturationLevel();
        }
        return new Snap(e.getX(), e.getY(), e.getZ(), yaw, pitch, hp, food, sat, isPlayer, name, dim);
    }

    private static void commit(ServerPlayer player) {
        // Removing first means a pack is committed at most once; if the server is missing on the
        // next line the pack is still dropped.
        Pack pack = REWIND.remove(player.getUUID());
        if (pack == null) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;

        int restored = 0;
        int skippedDead = 0;

        for (Map.Entry<UUID, Snap> e : pack.entities.entrySet()) {
            /* Skip resurrection of mobs that died during the hold */
            if (pack.dead.contains(e.getKey())) {
                skippedDead++;
                continue;
            }
            // Only restores that return true are counted in the message.
            if (restoreOne(server, e.getKey(), e.getValue())) restored++;
        }

        /* Roll the day clock back a little */
        try {
            for (ServerLevel level : server.getAllLevels()) {
                // Each level moves back REWIND_TIME_BACK ticks, clamped at zero: a day time of
                // 1000 becomes 800, while 150 becomes 0.
                long target = Math.max(0L, level.getDayTime() - TimeStone.REWIND_TIME_BACK);
                level.setDayTime(target);
            }
        } catch (Throwable ignored) {}

        String deadMsg = skippedDead > 0 ? ", " + skippedDead + " lost to death" : "";
        player.sendSystemMessage(Component.literal("Rewind: restored " + restored + " being(s)"
                        + deadMsg + ". Time folds back.")
                .withStyle(s -> s.withColor(0x55FF55)));
        // The caster gets the portal effect tag even if nothing was restored.
        player.addTag(TimeStone.FX_PORTAL);
    }

    /**
     * Returns true only when the entity is found alive and moved; looks up by UUID across all
     * levels, so entities that changed dimension can still be found.
     */
    private static boolean restoreOne(MinecraftServer server, UUID uuid, Snap snap) {
        Entity ent = LookRay.findByUuidAny(server, uuid);
        if (!(ent instanceof LivingEntity le) || !le.isAlive()) return false;

        /* Resolve the stored dimension */
        ResourceLocation dimRl = ResourceLocation.tryParse(snap.dim);
        // Defaults to the entity's current level; the stored dimension replaces it only if it
        // parses and the server has that level.
        ServerLevel targetLevel = le.level() instanceof ServerLevel sl ? sl : null;
        if (dimRl != null) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dimRl);
            ServerLevel resolved = server.getLevel(key);
            if (resolved != null) targetLevel = resolved;
        }

        /* Teleport */
        if (le instanceof ServerPlayer sp && targetLevel != null) {
            // Only players are moved across dimensions, using the level-aware teleport with
            // rotation.
            sp.teleportTo(targetLevel, snap.x, snap.y, snap.z, snap.yaw, snap.pitch);
        } else if (targetLevel != null && le.level() == targetLevel) {
            // Non-players already in the target level are moved, then their rotation is set.
            le.teleportTo(snap.x, snap.y, snap.z);
            le.setYRot(snap.yaw);
            le.setXRot(snap.pitch);
        } else {
            // A non-player now in a different dimension from the stored one returns false and is
            // not healed.
            if (targetLevel == null) return false;
            /* Mobs can't cross dimensions here — give up on them */
            if (!le.level().dimension().location().toString().equals(snap.dim)) return false;
            le.teleportTo(snap.x, snap.y, snap.z);
            le.setYRot(snap.yaw);
            le.setXRot(snap.pitch);
        }

        /* Heal back to captured health (capped at max) — 1 HP minimum */
        float maxHp = le.getMaxHealth();
        // Health is clamped to [1, max]: a stored 30 with max 20 restores 20, and a stored 0
        // restores 1.
        float restoreHp = Math.max(1.0f, Math.min(snap.health, maxHp));
        le.setHealth(restoreHp);

        /* Restore food/saturation for players */
        if (le instanceof ServerPlayer sp && snap.food >= 0) {
            // Only entities snapshotted as players reach this, because food is -1 for all others.
            sp.getFoodData().setFoodLevel(snap.food);
            sp.getFoodData().setSaturation(snap.saturation);
        }

        // Each restored entity is tagged for the portal effect.
        le.addTag(TimeStone.FX_PORTAL);
        return true;
    }
}
