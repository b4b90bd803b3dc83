/* Stand-in for PalladiumCore's Forge entry (stubs/, not the library): its DeferredRegister fills the registry at once, so no bus is needed. */
package net.threetag.palladiumcore.forge;

import net.minecraftforge.eventbus.api.IEventBus;

public final class PalladiumCoreForge {
    private PalladiumCoreForge() {}

    public static void registerModEventBus(String modId, IEventBus bus) {
    }
}
