/*
 * Holds per-player effect state in static concurrent maps that last only as long as the JVM:
 * absorb totals, amplify and construct expiry times in wall-clock milliseconds, and loop marks.
 * Callers store the expiry times. tickExpiry, called for one player at a time, compares them with
 * the current time and undoes expired effects through DcPehkui scale resets and kill commands.
 */
package net.elmenia.elmenia.gauntlet;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.elmenia.elmenia.compat.DcPehkui;
import net.elmenia.elmenia.util.DcCommands;
import net.minecraft.server.level.ServerPlayer;

/**
 * Cross-tick JVM state for absorb totals, amplify/construct expiries, and loop marks.
 */
public final class GauntletTempState {

    private static final Map<UUID, Double> ABSORB = new ConcurrentHashMap<>();
    /**
     * Keys are free-form strings. A key belongs to a player when it contains the player's UUID
     * text, and its prefix ("size_", "illusion_", or anything else, treated as attack) decides
     * what is reset when it expires.
     */
    private static final Map<String, Long> AMP = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> CONSTRUCT = new ConcurrentHashMap<>();

    public record LoopMark(boolean armed, int x, int y, int z, String dim) {}

    private static final Map<UUID, LoopMark> LOOP = new ConcurrentHashMap<>();

    private GauntletTempState() {}

    // -- Absorb --
    public static double getAbsorb(UUID id) {
        return ABSORB.getOrDefault(id, 0.0);
    }

    public static void addAbsorb(UUID id, double amount) {
        ABSORB.merge(id, amount, Double::sum);
    }

    public static void clearAbsorb(UUID id) {
        // This stores zero rather than removing the entry; getAbsorb returns 0.0 in both cases.
        ABSORB.put(id, 0.0);
    }

    // -- Amplify --
    public static void setAmpUntil(String key, long untilMs) {
        AMP.put(key, untilMs);
    }

    public static void clearAmpKeysFor(UUID playerId) {
        String id = playerId.toString();
        for (String key : new ArrayList<>(AMP.keySet())) {
            // Drops the matching keys without the scale resets that tickExpiry performs when a key
            // expires.
            if (key.contains(id)) AMP.remove(key);
        }
    }

    // -- Construct --
    public static void setConstructUntil(UUID id, long untilMs) {
        CONSTRUCT.put(id, untilMs);
    }

    // -- Loop --
    public static LoopMark getLoop(UUID id) {
        return LOOP.get(id);
    }

    public static void setLoop(UUID id, LoopMark mark) {
        if (mark == null) LOOP.remove(id);
        else LOOP.put(id, mark);
    }

    /** Expire this player's timed amplify and construct effects. */
    public static void tickExpiry(ServerPlayer player) {
        if (player == null) return;
        UUID uuid = player.m_20148_();
        String id = uuid.toString();
        long now = System.currentTimeMillis();

        for (String key : new ArrayList<>(AMP.keySet())) {
            if (!key.contains(id)) continue;
            Long until = AMP.get(key);
            // tickExpiry never expires an amplify key whose time is 0 or below. Otherwise a key
            // with until = 1000 is kept at now = 1000 and removed at now = 1001.
            if (until == null || until <= 0L || now <= until) continue;
            AMP.remove(key);
            if (key.startsWith("size_")) {
                DcPehkui.resetScaleId(player, "pehkui:base");
            } else if (key.startsWith("illusion_")) {
                DcPehkui.resetScaleId(player, "pehkui:visibility");
                // When the effect expires, the illusion kill reaches only tagged armor stands
                // within 24 blocks of the player's current position.
                DcCommands.silent(player, "execute as " + id
                        + " at @s run kill @e[type=armor_stand,tag=HH.Gauntlet.Illusion,distance=..24]");
            } else {
                DcPehkui.resetScaleId(player, "pehkui:attack");
                DcPehkui.resetScaleId(player, "pehkui:attack_speed");
                DcPehkui.resetScaleId(player, "pehkui:motion");
            }
        }

        Long constructUntil = CONSTRUCT.get(uuid);
        if (constructUntil != null && constructUntil > 0L && now > constructUntil) {
            CONSTRUCT.remove(uuid);
            // Constructs are cleaned up the same way, within 48 blocks of the player, and the
            // entry is removed before the command runs.
            DcCommands.silent(player, "execute as " + id
                    + " at @s run kill @e[type=iron_golem,tag=HH.Gauntlet.Construct,distance=..48]");
        }
    }
}
