/* Stand-in for Minecraft's player Inventory (stubs/, not the game): 41 slots, 0-35 main, 36-39 armour, 40 offhand. */
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int MAIN_SIZE = 36;
    public static final int OFFHAND_SLOT = 40;
    private final ItemStack[] slots = new ItemStack[41];
    public int selected;

    public Inventory() {
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
    }

    /** getContainerSize. */
    public int m_6643_() {
        return slots.length;
    }

    /** getItem. */
    public ItemStack m_8020_(int slot) {
        return slots[slot];
    }

    /** setItem. */
    public void m_6836_(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    public ItemStack getSelected() {
        return slots[selected];
    }

    /** add: merges into matching stacks, then the first empty main slots; the stack is used up. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            ItemStack s = slots[i];
            if (!s.m_41619_() && s.sameItem(stack) && s.getCount() < s.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.setCount(s.getCount() + moved);
                stack.m_41774_(moved);
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            if (slots[i].m_41619_()) {
                slots[i] = stack.m_41777_();
                stack.setCount(0);
            }
        }
        return stack.m_41619_();
    }
}
