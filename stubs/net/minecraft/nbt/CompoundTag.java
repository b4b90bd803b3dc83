/* Stand-in for Minecraft's CompoundTag (stubs/, not the game): typed values and nested compounds in memory. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean m_128441_(String key) {
        return contains(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void m_128473_(String key) {
        remove(key);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void m_128379_(String key, boolean value) {
        putBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public boolean m_128471_(String key) {
        return getBoolean(key);
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** getString: "" when missing or not a string. */
    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public void m_128365_(String key, CompoundTag value) {
        values.put(key, value);
    }

    /** getCompound: a new empty compound, not stored, when missing. */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** A deep copy. */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag c ? c.copy() : v));
        return copy;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    @Override
    public String toString() {
        return values.entrySet().stream().map(e -> e.getKey() + ":" + format(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String format(Object v) {
        // Wraps strings in double quotes without escaping quotes or backslashes inside them,
        // unlike the game's SNBT output, which escapes them.
        if (v instanceof String s) return "\"" + s + "\"";
        if (v instanceof Byte b) return b + "b";
        if (v instanceof Long l) return l + "L";
        if (v instanceof Float f) return f + "f";
        if (v instanceof Double d) return d + "d";
        return String.valueOf(v);
    }
}
