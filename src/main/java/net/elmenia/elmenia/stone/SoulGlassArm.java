package net.elmenia.elmenia.stone;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.elmenia.elmenia.DcIds;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Soul Stone glass ball. A pulse arms a 30s choice from the list of other online players; the
 * chosen player is then viewed through their camera for 10s.
 */
public final class SoulGlassArm {

    public static final String RESULT_OK = "ok";
    public static final String RESULT_NOT_ARMED = "not_armed";
    public static final String RESULT_NO_STONE = "no_stone";
    public static final String RESULT_BAD = "bad";
    public static final String RESULT_MISSING = "missing";

    private static final String SOCKET = "HH.Gauntlet.Socket.Soul";
    private static final long ARM_MS = 30_000L;
    private static final long VIEW_MS = 10_000L;

    /** One numbered entry of the list sent when arming. */
    private record Choice(UUID id, String name) {}

    /** Where a viewer stood, since the camera carries their body to the viewed player. */
    private record Home(ServerLevel level, double x, double y, double z, float yRot, float xRot) {}

    /**
     * End times in wall-clock ms, keyed by player UUID, each mirrored in persistent data. The
     * list and the viewer's home are kept in memory only, so after a restart a pending choice can
     * only expire and a view ends where the viewer stands.
     */
    private static final Map<UUID, Long> ARM = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> VIEW = new ConcurrentHashMap<>();
    private static final Map<UUID, List<Choice>> CHOICES = new ConcurrentHashMap<>();
    private static final Map<UUID, Home> HOME = new ConcurrentHashMap<>();

    private SoulGlassArm() {}

    /** Runs every player tick. */
    public static void tick(ServerPlayer player) {
        if (player == null) return;
        boolean stone = hasStone(player);
        // The pulse is one-shot and consumed with or without the stone.
        if (player.m_19880_().contains("HH.Soul.GlassPulse")) {
            player.m_20137_("HH.Soul.GlassPulse");
            if (stone) arm(player);
        }

        if (!stone) {
            if (armTagged(player)) clear(player);
            if (player.m_19880_().contains("HH.Soul.GlassViewing") || VIEW.containsKey(player.m_20148_())) {
                stopViewing(player);
            }
            return;
        }

        // isArmed clears an expired arm, so the message is sent once.
        if (armTagged(player) && !isArmed(player)) {
            player.m_213846_(Component.m_237113_("Glass Ball expired.")
                    .m_130938_(s -> s.m_178520_(0xAAAAAA)));
        }
        tickViewing(player);
    }

    public static String trySelect(ServerPlayer player, String raw) {
        if (!isArmed(player)) return RESULT_NOT_ARMED;
        if (!hasStone(player)) {
            clear(player);
            return RESULT_NO_STONE;
        }
        String t = raw == null ? "" : raw.trim();
        List<Choice> list = CHOICES.getOrDefault(player.m_20148_(), List.of());
        Choice pick = null;
        // A list number first, then an exact name, so a player named with digits can still be
        // chosen by name.
        if (t.matches("\\d{1,9}")) {
            int n = Integer.parseInt(t);
            if (n >= 1 && n <= list.size()) pick = list.get(n - 1);
        }
        if (pick == null) {
            for (Choice c : list) {
                if (c.name().equals(t)) {
                    pick = c;
                    break;
                }
            }
        }
        // Bad and missing both leave the arm in place for another try within the window.
        if (pick == null) return RESULT_BAD;
        MinecraftServer server = player.m_20194_();
        ServerPlayer target = server != null ? server.m_6846_().m_11259_(pick.id()) : null;
        if (target == null || !target.m_6084_()) {
            player.m_213846_(Component.m_237113_(pick.name() + " is no longer here.")
                    .m_130938_(s -> s.m_178520_(0xFF5555)));
            return RESULT_MISSING;
        }
        clear(player);
        startViewing(player, target);
        return RESULT_OK;
    }

    /**
     * One token that is a number or looks like a player name, e.g. "2" or "Alex".
     */
    public static boolean looksLikeSelectAttempt(String msg) {
        if (msg == null || msg.isBlank()) return false;
        return msg.trim().matches("\\d+|[A-Za-z0-9_]{1,16}");
    }

    private static void arm(ServerPlayer player) {
        List<Choice> list = new ArrayList<>();
        MinecraftServer server = player.m_20194_();
        if (server != null) {
            for (ServerLevel level : server.getAllLevels()) {
                for (ServerPlayer p : level.m_6907_()) {
                    if (p != player) list.add(new Choice(p.m_20148_(), p.m_36316_().getName()));
                }
            }
        }
        if (list.isEmpty()) {
            // Also drops a leftover arm, so nothing waits on an empty list.
            clear(player);
            player.m_213846_(Component.m_237113_("Glass Ball: no other players online.")
                    .m_130938_(s -> s.m_178520_(0xFF5555)));
            return;
        }
        long until = System.currentTimeMillis() + ARM_MS;
        ARM.put(player.m_20148_(), until);
        CHOICES.put(player.m_20148_(), List.copyOf(list));
        player.getPersistentData().m_128356_("HHSoulGlassUntil", until);
        player.m_20049_("HH.Soul.GlassArmed");
        player.m_213846_(Component.m_237113_("Glass Ball — whose soul to view?")
                .m_130938_(s -> s.m_178520_(0xFFAA00)));
        for (int i = 0; i < list.size(); i++) {
            player.m_213846_(Component.m_237113_((i + 1) + ". " + list.get(i).name())
                    .m_130938_(s -> s.m_178520_(0xFFAA00)));
        }
        player.m_213846_(Component.m_237113_("Chat a number or exact name from the list.")
                .m_130938_(s -> s.m_178520_(0xFFAA00)));
    }

    private static void clear(ServerPlayer player) {
        ARM.remove(player.m_20148_());
        CHOICES.remove(player.m_20148_());
        player.getPersistentData().m_128473_("HHSoulGlassUntil");
        player.m_20137_("HH.Soul.GlassArmed");
        player.m_20137_("HH.Soul.GlassPulse");
    }

    /** Tag, map entry or a stored end time above 0 marks an arm to check. */
    private static boolean armTagged(ServerPlayer player) {
        return player.m_19880_().contains("HH.Soul.GlassArmed")
                || ARM.containsKey(player.m_20148_())
                || player.getPersistentData().m_128454_("HHSoulGlassUntil") > 0L;
    }

    /**
     * Armed while a stored end time lies ahead. Unlike the warp arm, a tag without an end time is
     * not re-armed, since it has no list to choose from; it is cleared instead.
     */
    private static boolean isArmed(ServerPlayer player) {
        if (player == null) return false;
        boolean hasTag = player.m_19880_().contains("HH.Soul.GlassArmed");
        Long until = ARM.get(player.m_20148_());
        if (until == null) {
            long nbt = player.getPersistentData().m_128454_("HHSoulGlassUntil");
            if (nbt > 0L) {
                until = nbt;
                ARM.put(player.m_20148_(), until);
            }
        }
        if (!hasTag && until == null) return false;
        if (until == null || System.currentTimeMillis() > until) {
            clear(player);
            return false;
        }
        return true;
    }

    private static void startViewing(ServerPlayer player, ServerPlayer target) {
        long until = System.currentTimeMillis() + VIEW_MS;
        VIEW.put(player.m_20148_(), until);
        player.getPersistentData().m_128356_("HHSoulGlassViewUntil", until);
        player.m_20049_("HH.Soul.GlassViewing");
        // Kept from the first view, so a second pick while viewing still returns home.
        HOME.putIfAbsent(player.m_20148_(), new Home(player.m_284548_(), player.m_20185_(), player.m_20186_(),
                player.m_20189_(), player.m_146908_(), player.m_146909_()));
        player.m_9213_(target);
        player.m_213846_(Component.m_237113_("Glass Ball: viewing " + target.m_36316_().getName() + " for 10s")
                .m_130938_(s -> s.m_178520_(0xFFAA00)));
    }

    private static void stopViewing(ServerPlayer player) {
        VIEW.remove(player.m_20148_());
        player.getPersistentData().m_128473_("HHSoulGlassViewUntil");
        player.m_20137_("HH.Soul.GlassViewing");
        player.m_9213_(player);
        Home home = HOME.remove(player.m_20148_());
        if (home != null) player.m_8999_(home.level(), home.x(), home.y(), home.z(), home.yRot(), home.xRot());
        player.m_5661_(Component.m_237113_("Glass Ball closed")
                .m_130938_(s -> s.m_178520_(0xFFAA00)), true);
    }

    private static void tickViewing(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (!player.m_19880_().contains("HH.Soul.GlassViewing") && !VIEW.containsKey(id)) return;
        Long until = VIEW.get(id);
        if (until == null) {
            long nbt = player.getPersistentData().m_128454_("HHSoulGlassViewUntil");
            until = nbt > 0L ? nbt : 0L;
        }
        long now = System.currentTimeMillis();
        // A tag without an end time ends at once.
        if (until <= 0L || now > until) {
            stopViewing(player);
            return;
        }
        // Countdown every 20 ticks, rounded up as in the astral spectate.
        if (player.f_19797_ % 20 == 0) {
            int left = Math.max(1, (int) Math.ceil((until - now) / 1000.0));
            player.m_5661_(Component.m_237113_("Glass Ball — " + left + "s left")
                    .m_130938_(s -> s.m_178520_(0xFFAA00)), true);
        }
    }

    private static boolean hasStone(ServerPlayer player) {
        return StoneAccess.hasStone(player, DcIds.SOUL_STONE, SOCKET);
    }
}
