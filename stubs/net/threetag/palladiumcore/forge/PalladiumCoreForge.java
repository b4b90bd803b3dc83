/* Stand-in for PalladiumCore's Forge entry (stubs/, not the library): the mod buses handed in, by mod id. */
package net.threetag.palladiumcore.forge;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.eventbus.api.IEventBus;

public final class PalladiumCoreForge {
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();

    private PalladiumCoreForge() {}

    public static void registerModEventBus(String modId, IEventBus bus) {
        MOD_BUSES.put(modId, bus);
    }

    public static IEventBus getModEventBus(String modId) {
        return MOD_BUSES.get(modId);
    }
}
