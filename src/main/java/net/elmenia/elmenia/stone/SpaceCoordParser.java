package net.elmenia.elmenia.stone;

import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Reads "x y z", "dim x y z" and "x y z dim" for Spatial Coordinates.
 */
public final class SpaceCoordParser {

    /**
     * Optional sign, digits with an optional fraction, optional exponent, so Double.toString
     * output such as "90.0", "-0.0" and "1.0E7" reads back.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    /**
     * Same id shape as MindAbilities' RESOURCE_ID: optional lowercase namespace, then a path.
     */
    private static final Pattern RESOURCE_ID = Pattern.compile("([a-z0-9_.-]+:)?[a-z0-9_./-]+");

    private SpaceCoordParser() {}

    public record ParsedCoords(double x, double y, double z, String dim) {}

    /**
     * Returns null unless the text is exactly three numbers, with at most one dimension word
     * before or after them. No dimension gives defaultDim unchanged.
     */
    @Nullable
    public static ParsedCoords parse(String text, String defaultDim) {
        if (text == null) return null;
        String t = text.trim();
        if (t.isEmpty()) return null;
        String[] parts = t.split("\\s+");
        if (parts.length == 3) {
            return coords(parts, 0, defaultDim);
        }
        if (parts.length != 4) return null;
        // A number is never a dimension word, so "1 2 3 4" fails both ways.
        if (!isNumber(parts[3])) {
            String dim = resolveDim(parts[3]);
            return dim != null ? coords(parts, 0, dim) : null;
        }
        if (!isNumber(parts[0])) {
            String dim = resolveDim(parts[0]);
            return dim != null ? coords(parts, 1, dim) : null;
        }
        return null;
    }

    /**
     * Friendly names map to the vanilla ids; any other valid id keeps its namespace or takes
     * "minecraft:". Blank or invalid ids give null.
     */
    @Nullable
    public static String resolveDim(@Nullable String token) {
        String dim = MindAbilities.resolveDim(token);
        return dim != null && RESOURCE_ID.matcher(dim).matches() ? dim : null;
    }

    @Nullable
    private static ParsedCoords coords(String[] parts, int from, String dim) {
        for (int i = from; i < from + 3; i++) {
            if (!isNumber(parts[i])) return null;
        }
        return new ParsedCoords(Double.parseDouble(parts[from]), Double.parseDouble(parts[from + 1]),
                Double.parseDouble(parts[from + 2]), dim);
    }

    private static boolean isNumber(String s) {
        return NUMBER.matcher(s).matches();
    }
}
