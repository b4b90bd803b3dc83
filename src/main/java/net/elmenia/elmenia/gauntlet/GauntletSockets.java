/*
 * Reads and changes the stone sockets stored on the gauntlet in the player's offhand, and mirrors
 * them onto the player as entity tags. getSockets builds an ordered map of the six stone flags
 * plus scorched, socketCount counts the stones in that map, and setSocket writes one flag back
 * through GauntletNbt. syncSocketTags and the two clear methods keep the player's tags in step.
 */
package net.elmenia.elmenia.gauntlet;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Reading / mutating the six-socket map from the wielder's offhand Gauntlet. */
public final class GauntletSockets {

    private GauntletSockets() {}

    public static ItemStack gauntletStack(ServerPlayer player) {
        // A null player gets the empty stack, which isGauntletItem rejects, so callers fall
        // through to their no-gauntlet result.
        return player != null ? player.m_21206_() : ItemStack.f_41583_;
    }

    public static boolean isGauntletItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return GauntletIds.ITEM_ID.equals(id);
    }

    /** Socket map (ordered by STONE_KEYS) + {@code scorched}. */
    public static Map<String, Boolean> getSockets(ServerPlayer player) {
        // The map starts with every key false, so a missing or wrong offhand item still returns
        // all seven keys. LinkedHashMap keeps STONE_KEYS order, with scorched last.
        Map<String, Boolean> out = emptySockets();
        ItemStack stack = gauntletStack(player);
        if (!isGauntletItem(stack)) return out;
        // This seeds the NBT compound on the first read, so calling getSockets can change the
        // stack.
        CompoundTag data = GauntletNbt.ensure(stack);
        if (data == null) return out;
        for (String key : GauntletIds.STONE_KEYS) out.put(key, GauntletNbt.getFlag(data, key));
        out.put(GauntletIds.NBT_SCORCHED, GauntletNbt.getFlag(data, GauntletIds.NBT_SCORCHED));
        return out;
    }

    /** Returns true if the mutation succeeded. */
    public static boolean setSocket(ServerPlayer player, String key, boolean value) {
        ItemStack stack = gauntletStack(player);
        if (!isGauntletItem(stack)) return false;
        CompoundTag data = GauntletNbt.ensure(stack);
        if (data == null) return false;
        // Any key is written, not only the stone keys; doSnap and doBlip use this to set the
        // scorched flag.
        GauntletNbt.setFlag(data, key, value);
        return true;
    }

    public static int socketCount(Map<String, Boolean> sockets) {
        int n = 0;
        // Only the six stone keys are counted, so scorched never adds to the total. The result
        // runs from 0 to 6, and a missing or null entry counts as empty.
        for (String key : GauntletIds.STONE_KEYS) {
            if (Boolean.TRUE.equals(sockets.get(key))) n++;
        }
        return n;
    }

    /** Mirror socket flags + scorched state as entity tags on the wielder. */
    public static void syncSocketTags(ServerPlayer player, Map<String, Boolean> sockets) {
        if (player == null) return;
        for (int i = 0; i < GauntletIds.STONE_KEYS.length; i++) {
            String key = GauntletIds.STONE_KEYS[i];
            String tag = GauntletIds.SOCKET_TAGS[i];
            // Each tag is added when its stone is socketed and removed otherwise, so calling this
            // with a freshly read map resets every socket tag.
            if (Boolean.TRUE.equals(sockets.get(key))) {
                player.m_20049_(tag);
            } else {
                player.m_20137_(tag);
            }
        }
        if (Boolean.TRUE.equals(sockets.get(GauntletIds.NBT_SCORCHED))) {
            player.m_20049_(GauntletIds.TAG_SCORCHED);
        } else {
            player.m_20137_(GauntletIds.TAG_SCORCHED);
        }
    }

    /** Strip every gauntlet-driven tag. */
    public static void clearGauntletTags(ServerPlayer player) {
        if (player == null) return;
        // This clears more than clearHeldExtras: it also drops the socket, scorched, wielder and
        // Space.Infinity tags. It leaves the Distorting and Time tags and the persistent
        // BubbleWard data, which only clearHeldExtras clears.
        for (String tag : GauntletIds.SOCKET_TAGS) player.m_20137_(tag);
        player.m_20137_(GauntletIds.TAG_SCORCHED);
        player.m_20137_(GauntletIds.TAG_WIELDER);
        player.m_20137_(GauntletIds.TAG_ABSORBING);
        player.m_20137_(GauntletIds.TAG_PHASING);
        player.m_20137_("HH.Reality.BubbleWard");
        player.m_20137_("HH.Reality.Cloaked");
        player.m_20137_("HH.Power.Forcefield");
        player.m_20137_("HH.Space.Infinity");
    }

    /** Clear transient held-ability tags and data. */
    public static void clearHeldExtras(ServerPlayer player) {
        if (player == null) return;
        player.m_20137_("HH.Power.Forcefield");
        player.m_20137_(GauntletIds.TAG_ABSORBING);
        player.m_20137_(GauntletIds.TAG_PHASING);
        player.m_20137_("HH.Reality.BubbleWard");
        player.m_20137_("HH.Reality.Cloaked");
        player.m_20137_("HH.Reality.Distorting");
        player.m_20137_("HH.Time.Rewinding");
        player.m_20137_("HH.Time.AgingBeam");
        player.getPersistentData().m_128473_("HHRealityBubbleWard");
    }

    private static Map<String, Boolean> emptySockets() {
        Map<String, Boolean> out = new LinkedHashMap<>();
        for (String key : GauntletIds.STONE_KEYS) out.put(key, false);
        out.put(GauntletIds.NBT_SCORCHED, false);
        return out;
    }
}
