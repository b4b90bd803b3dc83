/*
 * Reads and seeds the HHGauntlet compound that holds the six stone flags and the scorched flag on
 * the gauntlet stack. ensure creates the compound with every flag set to 0 on first use, get only
 * reads and never creates it, and each flag is stored as the int 0 or 1.
 */
package net.elmenia.elmenia.gauntlet;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** The six-socket HHGauntlet NBT blob on the Gauntlet ItemStack. */
public final class GauntletNbt {

    private GauntletNbt() {}

    /**
     * This writes to the stack even on a read path: the first getSockets call on a new gauntlet
     * leaves the seeded compound on the item.
     */
    @Nullable
    public static CompoundTag ensure(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        CompoundTag root = stack.m_41784_();
        if (!root.m_128441_(GauntletIds.NBT_ROOT)) {
            CompoundTag hh = new CompoundTag();
            for (String k : GauntletIds.STONE_KEYS) hh.m_128405_(k, 0);
            hh.m_128405_(GauntletIds.NBT_SCORCHED, 0);
            root.m_128365_(GauntletIds.NBT_ROOT, hh);
        }
        return root.m_128469_(GauntletIds.NBT_ROOT);
    }

    @Nullable
    public static CompoundTag get(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) return null;
        CompoundTag root = stack.m_41783_();
        return root != null && root.m_128441_(GauntletIds.NBT_ROOT)
                ? root.m_128469_(GauntletIds.NBT_ROOT)
                : null;
    }

    public static boolean getFlag(CompoundTag data, String key) {
        return data != null && data.m_128451_(key) != 0;
    }

    public static void setFlag(CompoundTag data, String key, boolean value) {
        if (data != null) data.m_128405_(key, value ? 1 : 0);
    }
}
