/* Stand-in for Minecraft's SoundEvents (stubs/, not the game): the two vanilla sounds played. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class SoundEvents {
    public static final SoundEvent f_11852_ = register("entity.illusioner.mirror_move");
    public static final SoundEvent f_11880_ = register("entity.evoker.prepare_wololo");

    private SoundEvents() {}

    private static SoundEvent register(String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        SoundEvent event = SoundEvent.createVariableRangeEvent(id);
        ForgeRegistries.SOUND_EVENTS.register(id, event);
        return event;
    }
}
