/* Stand-in for Minecraft's Items (stubs/, not the game): the vanilla items this project names. */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item f_41852_ = register("air", 64);
    public static final Item f_42450_ = register("saddle", 1);
    public static final Item f_42545_ = register("ender_eye", 64);

    private Items() {}

    public static Item register(String path, int maxStackSize) {
        Item item = new Item(maxStackSize);
        ForgeRegistries.ITEMS.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), item);
        return item;
    }
}
