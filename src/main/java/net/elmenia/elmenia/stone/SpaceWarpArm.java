/*
 * Keeps a per-player, time-limited warp arming and turns the next coordinate text from an armed
 * player into a teleport. arm records a deadline 30 seconds ahead in three places: an in-memory
 * map keyed by UUID, the player's persistent data, and the HH.Space.WarpArmed tag. isArmed
 * reconciles those three, restoring the map from persistent data and clearing everything once the
 * deadline passes. tryWarpFromInput checks arming, then stone access, then parses the text and
 * hands the result to doWarp, which teleports and then clears the arming. looksLikeCoordAttempt is
 * a separate pattern test on the start of a message.
 */
package net.elmenia.elmenia.stone;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.elmenia.elmenia.anim.DcAnim;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Armed for 30s → the next coordinate line warps the player.
 * Accepts lines like "x y z", "dim x y z", "hhspace x y z".
 */
public final class SpaceWarpArm {

    /**
     * Result codes returned by tryWarpFromInput; RESULT_OK is returned only after doWarp has run.
     */
    public static final String RESULT_OK = "ok";
    public static final String RESULT_NOT_ARMED = "not_armed";
    public static final String RESULT_NO_STONE = "no_stone";
    public static final String RESULT_BAD_COORDS = "bad_coords";
    private static final long ARM_MS = 30_000L;
    /**
     * Deadline in epoch milliseconds per player UUID. The map is lost on restart, so isArmed
     * rebuilds entries from the HHSpaceWarpUntil persistent value.
     */
    private static final Map<UUID, Long> SESSION = new ConcurrentHashMap<>();

    private SpaceWarpArm() {}

    public static void arm(ServerPlayer p) {
        if (p == null) return;
        // Re-arming overwrites any earlier deadline, so every call restarts the full 30 seconds.
        long until = System.currentTimeMillis() + ARM_MS;
        SESSION.put(p.m_20148_(), until);
        p.getPersistentData().m_128356_("HHSpaceWarpUntil", until);
        p.m_20049_("HH.Space.WarpArmed");
        DcAnim.set(p, DcAnim.Id.WINDUP, true);
    }

    /**
     * Undoes every piece of state that arm sets, and also removes the HH.Space.WarpPulse tag.
     */
    public static void clear(ServerPlayer p) {
        if (p == null) return;
        SESSION.remove(p.m_20148_());
        p.getPersistentData().m_128473_("HHSpaceWarpUntil");
        p.m_20137_("HH.Space.WarpArmed");
        p.m_20137_("HH.Space.WarpPulse");
        DcAnim.clear(p, DcAnim.Id.WINDUP);
    }

    public static boolean hasSession(UUID id) {
        return id != null && SESSION.containsKey(id);
    }

    public static boolean isArmed(ServerPlayer p) {
        if (p == null) return false;
        boolean tagArmed = p.m_19880_().contains("HH.Space.WarpArmed");
        // On a map miss, for example after a restart, a positive persisted deadline is copied back
        // into the map so later calls hit the map.
        Long until = SESSION.get(p.m_20148_());
        if (until == null) {
            long nbt = p.getPersistentData().m_128454_("HHSpaceWarpUntil");
            if (nbt > 0) {
                until = nbt;
                SESSION.put(p.m_20148_(), until);
            }
        }
        // Neither the tag nor a positive deadline means not armed.
        if (!tagArmed && (until == null || until <= 0)) return false;
        // A past deadline wins over the tag: armed at t=0, a check at 30 001 ms clears everything
        // and reports false.
        if (until != null && until > 0 && System.currentTimeMillis() > until) {
            clear(p);
            return false;
        }
        // When the tag is present but no deadline exists anywhere, arm gives it a fresh 30-second
        // window instead of rejecting it.
        if (tagArmed && (until == null || until <= 0)) {
            arm(p);
        }
        return true;
    }

    public static String tryWarpFromInput(ServerPlayer p, String raw) {
        if (!isArmed(p)) return RESULT_NOT_ARMED;
        // Losing the stone disarms entirely, whereas bad coordinates below leave the arming in
        // place, so the player can retry before the deadline.
        if (!SpaceStoneAccess.hasStone(p)) {
            clear(p);
            return RESULT_NO_STONE;
        }
        String text = raw == null ? "" : raw.trim();
        // Strips an optional leading slash plus the hhspace keyword, case-insensitively, so
        // "/HHSpace 1 2 3" becomes "1 2 3".
        text = text.replaceFirst("(?i)^/?hhspace\\s+", "");
        // The player's current dimension id is the parser's default when the text names none.
        String defDim = p.m_9236_().m_46472_().m_135782_().toString();
        var parsed = SpaceCoordParser.parse(text, defDim);
        if (parsed == null) return RESULT_BAD_COORDS;
        doWarp(p, parsed.x(), parsed.y(), parsed.z(), parsed.dim());
        return RESULT_OK;
    }

    public static void doWarp(ServerPlayer p, double x, double y, double z, @Nullable String dim) {
        MinecraftServer srv = p.m_20194_();
        if (srv == null) return;
        // Dimension chain: the given name, else the current dimension. resolveDim may return null,
        // which also falls back to the current dimension.
        String dimStr = dim != null ? dim : p.m_9236_().m_46472_().m_135782_().toString();
        dimStr = SpaceCoordParser.resolveDim(dimStr);
        if (dimStr == null) dimStr = p.m_9236_().m_46472_().m_135782_().toString();
        ResourceLocation dimRl = ResourceLocation.m_135820_(dimStr);
        // Starts from the player's current level and switches only when the id parses and the
        // server has a level for that key.
        ServerLevel target = p.m_284548_();
        if (dimRl != null) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimRl);
            ServerLevel resolved = srv.m_129880_(key);
            if (resolved != null) target = resolved;
        }
        p.m_8999_(target, x, y, z, p.m_146908_(), p.m_146909_());
        p.m_20049_("HH.Fx.Portal");
        playSpaceSound(p, 0.5f);
        DcAnim.pulse(p, DcAnim.Id.KNEEL, 12, true);
        DcAnim.landFeel(p, 0.65f, 10);
        p.m_213846_(Component.m_237113_("Spatial Coordinates: arrived " + dimStr + " " + x + " " + y + " " + z)
                .m_130938_(s -> s.m_178520_(0x55FFFF)));
        // Clearing last ends the armed window, so one arming yields one warp.
        clear(p);
    }

    static void playSpaceSound(ServerPlayer p, float pitch) {
        if (p.m_9236_() instanceof ServerLevel sl) {
            SoundEvent ev = ForgeRegistries.SOUND_EVENTS.getValue(SpaceStone.SOUND);
            if (ev != null) {
                sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ev, SoundSource.PLAYERS, 1.0f, pitch);
            }
        }
    }

    /**
     * Checks only the start of the message: "/hhspace ...", anything beginning with a digit or
     * minus-digit (so "12abc" matches), or overworld, nether or end followed by a number in any
     * case, e.g. "Nether -5 70 3".
     */
    public static boolean looksLikeCoordAttempt(String msg) {
        if (msg == null || msg.isBlank()) return false;
        String t = msg.trim();
        if (t.matches("(?i)^/?hhspace\\b.*")) return true;
        if (t.matches("^-?\\d.*")) return true;
        String lower = t.toLowerCase(java.util.Locale.ROOT);
        if (lower.matches("^(overworld|nether|end)\\s+-?\\d.*")) return true;
        return false;
    }
}
