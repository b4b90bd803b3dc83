/*
 * Wraps the optional Pehkui scale API through reflection and also drives the same changes through
 * the server's scale command. A static initializer looks up the ScaleTypes class and the ScaleData
 * methods once, and apiReady records whether every lookup succeeded. Setters try the reflective
 * path first when apiReady is set, then dispatch an "execute as … run scale …" command, so the
 * command still runs if reflection fails. Scale ids reach ScaleTypes fields through ID_TO_FIELD;
 * an unmapped id is skipped by the reflective path but still goes to the command.
 */
package net.elmenia.elmenia.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

/**
 * Thin facade over optional Pehkui. If the API cannot be accessed, falls back to {@code /scale} commands.
 */
public final class DcPehkui {

    /**
     * Read once at class initialisation. isAvailable reports this flag, not apiReady, so it can be
     * true while the reflective lookups failed.
     */
    private static final boolean LOADED = ModList.get().isLoaded("pehkui");

    /**
     * Keys are lowercase. resolveScaleType lowercases its input with Locale.ROOT first, so
     * "PEHKUI:Width" also resolves to WIDTH.
     */
    private static final Map<String, String> ID_TO_FIELD = Map.ofEntries(
            Map.entry("pehkui:width", "WIDTH"),
            Map.entry("pehkui:height", "HEIGHT"),
            Map.entry("pehkui:motion", "MOTION"),
            Map.entry("pehkui:visibility", "VISIBILITY"),
            Map.entry("pehkui:jump_height", "JUMP_HEIGHT"),
            Map.entry("pehkui:base", "BASE"),
            Map.entry("pehkui:attack", "ATTACK"),
            Map.entry("pehkui:attack_speed", "ATTACK_SPEED"),
            Map.entry("pehkui:defense", "DEFENSE"),
            Map.entry("pehkui:mining_speed", "MINING_SPEED"),
            Map.entry("pehkui:falling", "FALLING"),
            Map.entry("pehkui:health", "HEALTH")
    );

    /**
     * Includes pehkui:base, which resetVisual's reflective loop leaves out, so base is reset only
     * through the command there.
     */
    private static final String[] VISUAL_IDS = { "pehkui:width", "pehkui:height", "pehkui:motion", "pehkui:visibility", "pehkui:jump_height", "pehkui:base" };
    private static final String[] COMBAT_IDS = { "pehkui:attack", "pehkui:attack_speed", "pehkui:defense" };

    private static Class<?> scaleTypesClass;
    private static Method getScaleData;
    private static Method getScale;
    private static Method setScaleTickDelay;
    private static Method setScale;
    private static Method setTargetScale;
    private static Method markForSync;
    /**
     * Becomes true only after all three class and six method lookups succeed. It stays false when
     * Pehkui is absent, because the block is skipped.
     */
    private static boolean apiReady;

    static {
        if (LOADED) {
            try {
                scaleTypesClass = Class.forName("virtuoel.pehkui.api.ScaleTypes");
                Class<?> scaleType = Class.forName("virtuoel.pehkui.api.ScaleType");
                Class<?> scaleData = Class.forName("virtuoel.pehkui.api.ScaleData");
                getScaleData = scaleType.getMethod("getScaleData", Entity.class);
                getScale = scaleData.getMethod("getScale");
                setScaleTickDelay = scaleData.getMethod("setScaleTickDelay", int.class);
                setScale = scaleData.getMethod("setScale", float.class);
                setTargetScale = scaleData.getMethod("setTargetScale", float.class);
                markForSync = scaleData.getMethod("markForSync", boolean.class);
                apiReady = true;
            } catch (ReflectiveOperationException e) {
                apiReady = false;
            }
        }
    }

    private DcPehkui() {}

    public static boolean isAvailable() {
        return LOADED;
    }

    /**
     * Set a Pehkui scale by id. Uses API when possible, then always issues {@code /scale set} via the server command
     * dispatcher.
     */
    public static void setById(Entity entity, String scaleId, float value) {
        // A null entity or a null or empty id returns before either path runs.
        if (entity == null || scaleId == null || scaleId.isEmpty()) {
            return;
        }
        if (apiReady) {
            tryApiSet(entity, scaleId, value);
        }
        runScaleSet(entity, scaleId, value);
    }

    /** Reads scale when the API is available; otherwise returns 1. */
    public static float getScale(Entity entity, String scaleId) {
        // Returns the neutral scale 1 when the API isn't ready, the id is unmapped, the value
        // isn't a Number, or reflection throws. No command is issued here.
        if (entity == null || !apiReady) {
            return 1f;
        }
        try {
            Object scaleType = resolveScaleType(scaleId);
            if (scaleType == null) {
                return 1f;
            }
            Object data = getScaleData.invoke(scaleType, entity);
            Object val = getScale.invoke(data);
            if (!(val instanceof Number n)) {
                return 1f;
            }
            return n.floatValue();
        } catch (ReflectiveOperationException e) {
            return 1f;
        }
    }

    public static void resetVisual(Entity entity) {
        if (apiReady) {
            // This list omits pehkui:base, unlike VISUAL_IDS used by the command loop below.
            for (String id : new String[] {
                "pehkui:width", "pehkui:height", "pehkui:motion", "pehkui:visibility", "pehkui:jump_height"
            }) {
                tryApiSet(entity, id, 1f);
            }
        }
        for (String id : VISUAL_IDS) {
            runScaleSet(entity, id, 1f);
        }
    }

    public static void resetCombat(Entity entity) {
        if (apiReady) {
            for (String id : COMBAT_IDS) {
                tryApiSet(entity, id, 1f);
            }
        }
        for (String id : COMBAT_IDS) {
            runScaleSet(entity, id, 1f);
        }
    }

    public static void resetScaleId(Entity entity, String scaleId) {
        // The order is the reverse of the other setters: the "scale reset" command runs first,
        // then the reflective set to 1.
        runScaleReset(entity, scaleId);
        if (apiReady) {
            tryApiSet(entity, scaleId, 1f);
        }
    }

    /** Sets {@code pehkui:base} to 1. */
    public static void ensureBaseOne(Entity entity) {
        setById(entity, "pehkui:base", 1f);
    }

    private static void tryApiSet(Entity entity, String scaleId, float value) {
        try {
            Object scaleType = resolveScaleType(scaleId);
            if (scaleType == null) {
                return;
            }
            Object data = getScaleData.invoke(scaleType, entity);
            // Tick delay 0, with current and target scale set to the same value, leaves nothing to
            // interpolate, so the new scale holds immediately.
            setScaleTickDelay.invoke(data, 0);
            setScale.invoke(data, value);
            setTargetScale.invoke(data, value);
            markForSync.invoke(data, true);
        } catch (ReflectiveOperationException ignored) {
            // the /scale command path is used as well
        }
    }

    private static Object resolveScaleType(String scaleId) throws ReflectiveOperationException {
        String field = ID_TO_FIELD.get(scaleId.toLowerCase(Locale.ROOT));
        if (field == null || scaleTypesClass == null) {
            return null;
        }
        // getField finds only public fields, and f.get(null) works because ScaleTypes constants
        // are read as statics.
        Field f = scaleTypesClass.getField(field);
        return f.get(null);
    }

    private static void runScaleSet(Entity entity, String scaleId, float value) {
        MinecraftServer server = entity.m_20194_();
        // When the entity reports no server, the command is skipped and only any reflective set
        // applies.
        if (server == null) {
            return;
        }
        // For value 0.5f and id pehkui:height, this yields "execute as <m_20149_ string> run scale
        // set pehkui:height 0.5 @s".
        String cmd = String.format(Locale.ROOT, "execute as %s run scale set %s %s @s", entity.m_20149_(), scaleId, value);
        // The command runs with a source obtained from the server rather than the entity's own;
        // its result is ignored.
        server.m_129892_().m_230957_(server.m_129893_().m_81324_(), cmd);
    }

    private static void runScaleReset(Entity entity, String scaleId) {
        MinecraftServer server = entity.m_20194_();
        if (server == null) {
            return;
        }
        String cmd = String.format("execute as %s run scale reset %s @s", entity.m_20149_(), scaleId);
        server.m_129892_().m_230957_(server.m_129893_().m_81324_(), cmd);
    }
}
