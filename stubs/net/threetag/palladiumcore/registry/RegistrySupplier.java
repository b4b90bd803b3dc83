/* Stand-in for PalladiumCore's RegistrySupplier (stubs/, not the library). */
package net.threetag.palladiumcore.registry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class RegistrySupplier<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final PalladiumRegistry<? super T> registry;

    RegistrySupplier(ResourceLocation id, PalladiumRegistry<? super T> registry) {
        this.id = id;
        this.registry = registry;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        T value = (T) registry.get(id);
        if (value == null) throw new NullPointerException("Registry entry not present: " + id);
        return value;
    }
}
