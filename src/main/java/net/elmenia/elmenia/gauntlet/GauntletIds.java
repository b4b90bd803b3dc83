/*
 * A shared table of names for the gauntlet code: resource IDs, entity tags, NBT keys, particle tag
 * names and XP strain tuning. The four stone arrays are parallel, so index i in STONE_KEYS,
 * STONE_ITEM_IDS, STONE_LABELS and SOCKET_TAGS describes one stone. The lookup methods convert
 * between them by scanning STONE_KEYS or STONE_ITEM_IDS for the matching index.
 */
package net.elmenia.elmenia.gauntlet;

import net.elmenia.elmenia.DcIds;
import net.minecraft.resources.ResourceLocation;

/** Shared IDs & NBT keys for the Infinity Gauntlet. */
public final class GauntletIds {

    /**
     * Both names hold the same ID, so checks for the item and for the power compare against one
     * resource location.
     */
    public static final ResourceLocation POWER_ID = DcIds.INFINITY_GAUNTLET;
    public static final ResourceLocation ITEM_ID = DcIds.INFINITY_GAUNTLET;

    /**
     * This order sets socket order wherever the sockets are read: getSockets, socketCount and
     * syncSocketTags all loop in it. Reordering one array without the others pairs a key with the
     * wrong item, label or tag.
     */
    public static final String[] STONE_KEYS = {"space", "power", "mind", "reality", "soul", "time"};
    public static final ResourceLocation[] STONE_ITEM_IDS = {
            DcIds.SPACE_STONE, DcIds.POWER_STONE, DcIds.MIND_STONE,
            DcIds.REALITY_STONE, DcIds.SOUL_STONE, DcIds.TIME_STONE
    };
    public static final String[] STONE_LABELS = {"Space", "Power", "Mind", "Reality", "Soul", "Time"};

    public static final String[] SOCKET_TAGS = {
            "HH.Gauntlet.Socket.Space", "HH.Gauntlet.Socket.Power", "HH.Gauntlet.Socket.Mind",
            "HH.Gauntlet.Socket.Reality", "HH.Gauntlet.Socket.Soul", "HH.Gauntlet.Socket.Time"
    };

    public static final String TAG_WIELDER = "HH.Gauntlet.Wielder";
    public static final String TAG_SCORCHED = "HH.Gauntlet.Scorched";
    public static final String TAG_ABSORBING = "HH.Gauntlet.Absorbing";
    public static final String TAG_PHASING = "HH.Gauntlet.Phasing";
    public static final String TAG_DUSTED = "HH.Gauntlet.Dusted";
    public static final String TAG_UNEQUIP_PULSE = "HH.Gauntlet.UnequipPulse";
    public static final String TAG_STATUS_PULSE = "HH.Gauntlet.StatusPulse";
    public static final String TAG_SOCKET_PULSE = "HH.Gauntlet.SocketPulse";
    public static final String TAG_UNSOCKET_PULSE = "HH.Gauntlet.UnsocketPulse";
    public static final String TAG_SNAP_PULSE = "HH.Gauntlet.SnapPulse";
    public static final String TAG_BLIP_PULSE = "HH.Gauntlet.BlipPulse";

    /**
     * NBT_ROOT names the compound on the gauntlet stack. NBT_SCORCHED is a key inside it, next to
     * the six stone keys, and it also appears in the map that getSockets returns.
     */
    public static final String NBT_ROOT = "HHGauntlet";
    public static final String NBT_SCORCHED = "scorched";
    public static final String NBT_STRIPPED_HUD = "HHIgStrippedStoneHud";

    /**
     * NBT_DUSTED and NBT_PREV_GM go in the player's persistent data; dustPlayer writes them and
     * restorePlayer removes them.
     */
    public static final String NBT_DUSTED = "HHGauntletDusted";
    public static final String NBT_PREV_GM = "HHGauntletPrevGM";
    public static final String NBT_HOLDING = "HHInfinityHolding";

    public static final String FX_SPARK = "HH.Fx.Spark";
    public static final String FX_SMOKE = "HH.Fx.Smoke";
    public static final String FX_SOUL = "HH.Fx.Soul";
    public static final String FX_HEAL = "HH.Fx.Heal";
    public static final String FX_PORTAL = "HH.Fx.Portal";
    public static final String FX_EXPLOSION = "HH.Fx.Explosion";
    public static final String FX_ARC = "HH.Fx.Arc";

    /**
     * With STRAIN_XP 8 and a 40-tick interval, a full six-stone gauntlet that is scorched costs 8
     * + 6*2 + 4 = 24 XP every 40 ticks.
     */
    public static final int STRAIN_XP = 8;
    public static final int STRAIN_INTERVAL = 40;
    public static final int BARE_STRAIN_XP = 5;
    public static final int BARE_STRAIN_INTERVAL = 40;

    private GauntletIds() {}

    public static String labelForKey(String key) {
        for (int i = 0; i < STONE_KEYS.length; i++) {
            if (STONE_KEYS[i].equals(key)) return STONE_LABELS[i];
        }
        // An unknown key comes back unchanged, so callers always get printable text; the other
        // three lookups return null instead.
        return key;
    }

    public static String socketTagForKey(String key) {
        for (int i = 0; i < STONE_KEYS.length; i++) {
            if (STONE_KEYS[i].equals(key)) return SOCKET_TAGS[i];
        }
        return null;
    }

    public static String keyForItem(ResourceLocation itemId) {
        if (itemId == null) return null;
        for (int i = 0; i < STONE_ITEM_IDS.length; i++) {
            if (STONE_ITEM_IDS[i].equals(itemId)) return STONE_KEYS[i];
        }
        return null;
    }

    public static ResourceLocation itemForKey(String key) {
        for (int i = 0; i < STONE_KEYS.length; i++) {
            if (STONE_KEYS[i].equals(key)) return STONE_ITEM_IDS[i];
        }
        return null;
    }
}
