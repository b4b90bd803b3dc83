/*
 * Keeps an in-memory, process-wide record of what the Snap dusted so the Blip can restore it
 * later; nothing here persists it, so entries last only as long as the JVM. GauntletSnap adds
 * entries keyed by each victim's UUID, and doBlip walks all() and removes what it handles.
 */
package net.elmenia.elmenia.gauntlet;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** JVM-wide store of Snap victims (players and mobs), keyed by UUID. */
public final class GauntletDustStore {

    /**
     * type is "player" or "mob": the player factory fills name and prevGM and leaves entityType
     * null, the mob factory does the reverse, and doBlip branches on this string.
     */
    public record DustEntry(
            String type,
            UUID uuid,
            String name,
            String prevGM,
            String entityType,
            String dim,
            double x,
            double y,
            double z
    ) {
        public static DustEntry player(UUID uuid, String name, String prevGM, String dim, double x, double y, double z) {
            return new DustEntry("player", uuid, name, prevGM, null, dim, x, y, z);
        }

        public static DustEntry mob(UUID uuid, String entityType, String dim, double x, double y, double z) {
            return new DustEntry("mob", uuid, null, null, entityType, dim, x, y, z);
        }
    }

    private static final Map<UUID, DustEntry> DUSTED = new ConcurrentHashMap<>();

    private GauntletDustStore() {}

    public static void put(UUID id, DustEntry entry) {
        if (id == null || entry == null) return;
        DUSTED.put(id, entry);
    }

    public static DustEntry get(UUID id) {
        return id == null ? null : DUSTED.get(id);
    }

    public static DustEntry remove(UUID id) {
        return id == null ? null : DUSTED.remove(id);
    }

    /**
     * Returns the live map, not a copy, so a caller that removes entries while iterating, as
     * doBlip does, copies the key set first.
     */
    public static Map<UUID, DustEntry> all() {
        return DUSTED;
    }

    public static void clear() {
        DUSTED.clear();
    }
}
