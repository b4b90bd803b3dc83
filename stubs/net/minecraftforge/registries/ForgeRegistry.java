/* Stand-in for Forge's ForgeRegistry (stubs/, not Forge): an in-memory two-way map; a later value replaces an earlier one. */
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final String name;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    public ForgeRegistry(String name) {
        this.name = name;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        // Forge refuses a second value under a taken name; here it replaces the first.
        V old = values.put(key, value);
        if (old != null) keys.remove(old);
        keys.put(value, key);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return key == null ? null : values.get(key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return value == null ? null : keys.get(value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return values.containsKey(key);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Set.copyOf(values.keySet());
    }

    @Override
    public String toString() {
        return name;
    }
}
