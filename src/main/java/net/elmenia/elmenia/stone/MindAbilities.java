/*
 * Keeps three timed per-player states for the Mind Stone: an armed locate prompt, being dominated,
 * and an astral spectator spell. Each is an absolute end time in milliseconds, kept both in an
 * in-memory map keyed by UUID and in the player's persistent data alongside entity tags. When the
 * map has no entry, the check and tick methods fall back to the persistent copy, and the locate
 * check also refills the map. Once the end time passes, all copies are cleared. Locate text is
 * parsed into a structure id and a dimension id, checked against a resource-id pattern, and run as
 * a locate command through DcCommands.
 */
package net.elmenia.elmenia.stone;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.elmenia.elmenia.network.DcNetwork;
import net.elmenia.elmenia.util.DcCommands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** Mind Stone locate, dominate and astral-spectate state. */
public final class MindAbilities {

    /**
     * Result strings returned by tryLocateFromInput and doLocate; callers compare against these
     * constants.
     */
    public static final String RESULT_OK = "ok";
    public static final String RESULT_NOT_ARMED = "not_armed";
    public static final String RESULT_NO_STONE = "no_stone";
    public static final String RESULT_BAD_INPUT = "bad_input";

    /**
     * Each map holds an end time in System.currentTimeMillis terms; ConcurrentHashMap allows reads
     * and writes from more than one thread without extra locking.
     */
    private static final Map<UUID, Long> LOCATE_ARM = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> DOMINATED = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> SPECTATE = new ConcurrentHashMap<>();

    /**
     * Matches an optional lowercase namespace with a colon, followed by a lowercase path, for
     * example minecraft:village_plains or village_plains. Uppercase letters, spaces and other
     * characters fail, which keeps the values placed in the locate command to plain ids.
     */
    private static final Pattern RESOURCE_ID = Pattern.compile("([a-z0-9_.-]+:)?[a-z0-9_./-]+");

    /**
     * Maps friendly names, with words joined by underscores, to full structure ids.
     * resolveStructure checks this map first, and several names share one target, such as fortress
     * and nether_fortress.
     */
    private static final Map<String, String> STRUCTURE_ALIASES = Map.ofEntries(
            Map.entry("village", "minecraft:village_plains"),
            Map.entry("plains_village", "minecraft:village_plains"),
            Map.entry("desert_village", "minecraft:village_desert"),
            Map.entry("savanna_village", "minecraft:village_savanna"),
            Map.entry("snow_village", "minecraft:village_snowy"),
            Map.entry("taiga_village", "minecraft:village_taiga"),
            Map.entry("fortress", "minecraft:fortress"),
            Map.entry("nether_fortress", "minecraft:fortress"),
            Map.entry("bastion", "minecraft:bastion_remnant"),
            Map.entry("bastion_remnant", "minecraft:bastion_remnant"),
            Map.entry("end_city", "minecraft:end_city"),
            Map.entry("endcity", "minecraft:end_city"),
            Map.entry("monument", "minecraft:ocean_monument"),
            Map.entry("ocean_monument", "minecraft:ocean_monument"),
            Map.entry("mansion", "minecraft:woodland_mansion"),
            Map.entry("woodland_mansion", "minecraft:woodland_mansion"),
            Map.entry("ancient_city", "minecraft:ancient_city"),
            Map.entry("stronghold", "minecraft:stronghold"),
            Map.entry("temple", "minecraft:desert_pyramid"),
            Map.entry("desert_pyramid", "minecraft:desert_pyramid"),
            Map.entry("jungle_pyramid", "minecraft:jungle_pyramid"),
            Map.entry("jungle_temple", "minecraft:jungle_pyramid"),
            Map.entry("outpost", "minecraft:pillager_outpost"),
            Map.entry("pillager_outpost", "minecraft:pillager_outpost"),
            Map.entry("shipwreck", "minecraft:shipwreck"),
            Map.entry("ruined_portal", "minecraft:ruined_portal"),
            Map.entry("mineshaft", "minecraft:mineshaft"),
            Map.entry("igloo", "minecraft:igloo"),
            Map.entry("swamp_hut", "minecraft:swamp_hut"),
            Map.entry("witch_hut", "minecraft:swamp_hut"),
            Map.entry("ocean_ruin", "minecraft:ocean_ruin_warm"),
            Map.entry("trail_ruins", "minecraft:trail_ruins"),
            Map.entry("buried_treasure", "minecraft:buried_treasure")
    );

    private MindAbilities() {}

    // --- Locate ---

    public static void armLocate(ServerPlayer player) {
        if (player == null) return;
        // The end time is absolute wall-clock milliseconds, stored in both the map and persistent
        // data so that isLocateArmed can recover it when the map has no entry.
        long until = System.currentTimeMillis() + MindStone.LOCATE_MS;
        LOCATE_ARM.put(player.m_20148_(), until);
        player.getPersistentData().m_128356_("HHMindLocateUntil", until);
        player.m_20049_("HH.Mind.LocateArmed");
    }

    public static void clearLocate(ServerPlayer player) {
        if (player == null) return;
        LOCATE_ARM.remove(player.m_20148_());
        player.getPersistentData().m_128473_("HHMindLocateUntil");
        player.m_20137_("HH.Mind.LocateArmed");
        player.m_20137_("HH.Mind.LocatePulse");
    }

    /**
     * Counts as armed if either the tag or a stored end time exists. A map miss is filled from
     * persistent data, an expired time clears everything and returns false, and a tag with no time
     * re-arms with a fresh window.
     */
    public static boolean isLocateArmed(ServerPlayer player) {
        if (player == null) return false;
        boolean hasTag = player.m_19880_().contains("HH.Mind.LocateArmed");
        Long until = LOCATE_ARM.get(player.m_20148_());
        if (until == null) {
            long nbt = player.getPersistentData().m_128454_("HHMindLocateUntil");
            if (nbt > 0L) {
                until = nbt;
                LOCATE_ARM.put(player.m_20148_(), until);
            }
        }
        if (!hasTag && (until == null || until <= 0L)) return false;
        if (until != null && until > 0L && System.currentTimeMillis() > until) {
            clearLocate(player);
            return false;
        }
        // For example, with the tag present but no time in either the map or the NBT, armLocate
        // starts a new LOCATE_MS window and the call returns true.
        if (hasTag && (until == null || until <= 0L)) armLocate(player);
        return true;
    }

    /**
     * Looks only at the in-memory map, so unlike isLocateArmed it neither reads persistent data
     * nor checks expiry.
     */
    public static boolean hasLocateSession(UUID id) {
        return id != null && LOCATE_ARM.containsKey(id);
    }

    public static String tryLocateFromInput(ServerPlayer player, String rawText) {
        if (!isLocateArmed(player)) return RESULT_NOT_ARMED;
        // Losing the stone cancels the armed prompt, so a later message is not taken as a locate
        // request.
        if (!MindStone.hasStone(player)) {
            clearLocate(player);
            return RESULT_NO_STONE;
        }
        // The player's current dimension id is the fallback when the text names no dimension.
        String defaultDim = player.m_9236_().m_46472_().m_135782_().toString();
        ParsedLocate parsed = parseLocate(rawText, defaultDim);
        if (parsed == null || parsed.structure == null) return RESULT_BAD_INPUT;
        return doLocate(player, parsed.structure, parsed.dim);
    }

    public static String doLocate(ServerPlayer player, String structureId, @Nullable String dimId) {
        String dim = dimId != null ? dimId : "minecraft:overworld";
        if (structureId == null) return RESULT_BAD_INPUT;
        // A leading # is stripped only for validation; the original text, including the #, goes
        // into the command.
        String structureRef = structureId.startsWith("#") ? structureId.substring(1) : structureId;
        // Both ids must match RESOURCE_ID before anything is sent; for example, a dimension of
        // "minecraft:the end" with a space fails here and no command runs.
        if (!RESOURCE_ID.matcher(structureRef).matches() || !RESOURCE_ID.matcher(dim).matches()) {
            return RESULT_BAD_INPUT;
        }
        player.m_213846_(Component.m_237113_("Locating " + structureId + " in " + dim + "…")
                .m_130938_(s -> s.m_178520_(0xFFFF55)));
        // Runs the locate command as the player, with the dimension chosen by execute in. The
        // armed state is cleared afterwards, so each arming allows one locate.
        DcCommands.loudAs(player, "execute in " + dim + " run locate structure " + structureId);
        player.m_20049_("HH.Fx.Soul");
        clearLocate(player);
        return RESULT_OK;
    }

    public record ParsedLocate(String structure, String dim) {}

    @Nullable
    public static ParsedLocate parseLocate(String rawText, String defaultDim) {
        if (rawText == null) return null;
        String msg = rawText.trim();
        // Strips an optional leading hhlocate or /hhlocate in any case, so "/hhlocate village" and
        // "village" parse the same.
        msg = msg.replaceFirst("(?i)^/?hhlocate\\s+", "");
        if (msg.isEmpty()) return null;

        String[] parts = msg.split("\\s+");
        String structure;
        String dim = defaultDim;

        // A single word is always treated as the structure, and the dimension stays the default.
        if (parts.length == 1) {
            structure = resolveStructure(parts[0]);
        } else {
            String first = parts[0].toLowerCase(Locale.ROOT);
            String last = parts[parts.length - 1].toLowerCase(Locale.ROOT);
            boolean lastIsDim = isDimToken(last);
            // Words that with the first name a known structure ("end city", "end city end") are
            // that structure, unless the words after the first name one too ("nether fortress").
            int end = lastIsDim ? parts.length - 1 : parts.length;
            String named = String.join("_", Arrays.copyOfRange(parts, 0, end)).toLowerCase(Locale.ROOT);
            String rest = String.join("_", Arrays.copyOfRange(parts, 1, end)).toLowerCase(Locale.ROOT);
            // Example: "end city" gives named end_city, which is an alias, and rest city, which is
            // not, so end is not taken as a dimension and the structure is end_city. "nether
            // fortress" gives rest fortress, which is an alias, so nether becomes the dimension
            // and fortress the structure.
            boolean firstIsDim = isDimToken(first) && !(STRUCTURE_ALIASES.containsKey(named) && !STRUCTURE_ALIASES.containsKey(rest));
            if (firstIsDim) {
                dim = resolveDim(parts[0]);
                structure = resolveStructure(String.join("_", Arrays.copyOfRange(parts, 1, parts.length)));
            } else if (lastIsDim) {
                dim = resolveDim(parts[parts.length - 1]);
                structure = resolveStructure(String.join("_", Arrays.copyOfRange(parts, 0, parts.length - 1)));
            } else {
                structure = resolveStructure(String.join("_", parts));
            }
        }

        if (structure == null) return null;
        // The chosen dimension is passed through resolveDim again; an id that is already resolved
        // comes back unchanged, so minecraft:the_nether stays as it is.
        String resolvedDim = resolveDim(dim);
        return new ParsedLocate(structure, resolvedDim != null ? resolvedDim : dim);
    }

    /**
     * A loose test of whether chat looks like a locate request. It accepts an hhlocate prefix, or
     * one or more space-separated words made of letters, digits, _, :, / and -. For example, "end
     * city" matches and "where is it?" does not.
     */
    public static boolean looksLikeLocateAttempt(String msg) {
        if (msg == null || msg.isBlank()) return false;
        String t = msg.trim();
        if (t.matches("(?i)^/?hhlocate\\b.*")) return true;
        return t.matches("(?i)^[a-z0-9_:/\\-]+(\\s+[a-z0-9_:/\\-]+)*$");
    }

    // --- Dominate state ---

    public static void markDominated(ServerPlayer target, long durationMs) {
        if (target == null) return;
        // A duration of zero or less falls back to MindStone.DOMINATE_MS. The resulting end time
        // is sent to the target's client.
        long until = System.currentTimeMillis() + (durationMs > 0L ? durationMs : MindStone.DOMINATE_MS);
        DOMINATED.put(target.m_20148_(), until);
        target.m_20049_("HH.Mind.Dominated");
        target.getPersistentData().m_128356_("HHMindDominatedUntil", until);
        // The camera index restarts at 0 on every new domination.
        target.getPersistentData().m_128405_("HHMindCamIdx", 0);
        DcNetwork.syncDominated(target, until);
    }

    public static void clearDominated(ServerPlayer player) {
        if (player == null) return;
        DOMINATED.remove(player.m_20148_());
        player.m_20137_("HH.Mind.Dominated");
        player.getPersistentData().m_128473_("HHMindDominatedUntil");
        player.getPersistentData().m_128473_("HHMindCamIdx");
        // Sends 0 as the end time to the client.
        DcNetwork.syncDominated(player, 0L);
    }

    /** Clears domination once its end time has passed. */
    public static void tickDominated(ServerPlayer player) {
        if (player == null) return;
        UUID id = player.m_20148_();
        // Only players with the tag or a map entry go further, so most calls return here.
        if (!player.m_19880_().contains("HH.Mind.Dominated") && !DOMINATED.containsKey(id)) return;
        Long until = DOMINATED.get(id);
        if (until == null) {
            long nbt = player.getPersistentData().m_128454_("HHMindDominatedUntil");
            // With no stored time, until is 0, which never counts as expired; a tag without a time
            // therefore stays until clearDominated is called.
            until = nbt > 0L ? nbt : 0L;
        }
        if (until > 0L && System.currentTimeMillis() > until) clearDominated(player);
    }

    // --- Spectator / astral ---

    public static void enterSpectator(ServerPlayer player) {
        if (player == null) return;
        String prev = gameModeName(player);
        // Entering while already a spectator keeps any earlier saved mode, or saves survival if
        // there is none, so a second cast does not record spectator as the mode to restore.
        if ("spectator".equals(prev)) {
            if (!player.getPersistentData().m_128441_("HHMindPrevGM")) {
                player.getPersistentData().m_128359_("HHMindPrevGM", "survival");
            }
        } else {
            player.getPersistentData().m_128359_("HHMindPrevGM", prev);
        }
        // The spell end time goes into both the map and persistent data, and tickSpectate reads
        // whichever is present.
        long until = System.currentTimeMillis() + MindStone.SPECTATE_MS;
        SPECTATE.put(player.m_20148_(), until);
        player.getPersistentData().m_128379_("HHMindSpectating", true);
        player.getPersistentData().m_128356_("HHMindSpectateUntil", until);
        player.m_20049_("HH.Mind.Spectating");
        player.m_143403_(GameType.SPECTATOR);
        player.m_5661_(Component.m_237113_("Astral mind — 10s spectator")
                .m_130938_(s -> s.m_178520_(0xFFFF55)), true);
        player.m_20049_("HH.Fx.Soul");
    }

    public static void exitSpectator(ServerPlayer player) {
        if (player == null) return;
        SPECTATE.remove(player.m_20148_());
        // A missing or spectator saved mode is replaced by survival before the mode is looked up.
        String prev = player.getPersistentData().m_128441_("HHMindPrevGM")
                ? player.getPersistentData().m_128461_("HHMindPrevGM")
                : "survival";
        if ("spectator".equals(prev)) prev = "survival";
        GameType gt = GameType.m_46402_(prev, GameType.SURVIVAL);
        player.m_143403_(gt);
        player.getPersistentData().m_128473_("HHMindPrevGM");
        player.getPersistentData().m_128473_("HHMindSpectating");
        player.getPersistentData().m_128473_("HHMindSpectateUntil");
        player.m_20137_("HH.Mind.Spectating");
        player.m_20137_("HH.Mind.Spectator");
        player.m_20137_("HH.Mind.SpectatorPulse");
        player.m_5661_(Component.m_237113_("Returned to body")
                .m_130938_(s -> s.m_178520_(0xFFFF55)), true);
    }

    public static void tickSpectate(ServerPlayer player) {
        if (player == null) return;
        UUID id = player.m_20148_();
        // Counts as active if either the persistent flag or a map entry exists, so spectating is
        // still tracked when the map holds no entry.
        boolean active = player.getPersistentData().m_128471_("HHMindSpectating")
                || SPECTATE.containsKey(id);
        if (!active) return;
        Long until = SPECTATE.get(id);
        if (until == null) {
            long nbt = player.getPersistentData().m_128454_("HHMindSpectateUntil");
            until = nbt > 0L ? nbt : 0L;
        }
        long now = System.currentTimeMillis();
        if (until > 0L && now > until) {
            exitSpectator(player);
            return;
        }
        // Once every 20 ticks the remaining time is shown, rounded up and never below 1; for
        // example, 9,200 ms left shows "10s".
        if (player.f_19797_ % 20 == 0 && until > 0L) {
            int left = Math.max(1, (int) Math.ceil((until - now) / 1000.0));
            player.m_5661_(Component.m_237113_("Astral mind — " + left + "s left")
                    .m_130938_(s -> s.m_178520_(0xFFFF55)), true);
        }
    }

    /**
     * Spectator and creative are checked first. Otherwise the name comes from the current GameType
     * of f_8941_, lowercased so it matches the names stored in HHMindPrevGM.
     */
    public static String gameModeName(ServerPlayer player) {
        if (player.m_5833_()) return "spectator";
        if (player.m_7500_()) return "creative";
        GameType gt = player.f_8941_.m_9290_();
        return gt.m_46405_().toLowerCase(Locale.ROOT);
    }

    @Nullable
    static String resolveDim(@Nullable String token) {
        // Blank input gives null. The known short names map to the three vanilla dimension ids,
        // and anything else gets the minecraft namespace unless it already has one; for example,
        // "mymod:moon" stays and "moon" becomes minecraft:moon.
        if (token == null || token.isBlank()) return null;
        String t = token.trim().toLowerCase(Locale.ROOT);
        return switch (t) {
            case "overworld", "ow", "minecraft:overworld" -> "minecraft:overworld";
            case "nether", "the_nether", "minecraft:the_nether" -> "minecraft:the_nether";
            case "end", "the_end", "minecraft:the_end" -> "minecraft:the_end";
            default -> t.contains(":") ? t : "minecraft:" + t;
        };
    }

    @Nullable
    static String resolveStructure(@Nullable String token) {
        if (token == null || token.isBlank()) return null;
        // Inner whitespace becomes underscores before the alias lookup, so "Ancient City" resolves
        // to minecraft:ancient_city. Unknown names get the minecraft namespace unless one is
        // given.
        String raw = token.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "_");
        if (STRUCTURE_ALIASES.containsKey(raw)) return STRUCTURE_ALIASES.get(raw);
        return raw.contains(":") ? raw : "minecraft:" + raw;
    }

    /**
     * Only the four listed words, or a token containing a colon, count as dimension words.
     */
    private static boolean isDimToken(String t) {
        return "overworld".equals(t) || "nether".equals(t) || "end".equals(t)
                || "ow".equals(t) || t.contains(":");
    }
}
