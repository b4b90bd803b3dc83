/* Stand-in for PalladiumCore's PalladiumRegistry (stubs/, not the library): values by id. */
package net.threetag.palladiumcore.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class PalladiumRegistry<T> {
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();

    public void register(ResourceLocation id, T value) {
        values.put(id, value);
    }

    @Nullable
    public T get(ResourceLocation id) {
        return values.get(id);
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> e : values.entrySet()) {
            if (e.getValue() == value) return e.getKey();
        }
        return null;
    }
}
