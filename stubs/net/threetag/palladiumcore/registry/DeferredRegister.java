/* Stand-in for PalladiumCore's DeferredRegister (stubs/, not the library): register() fills the registry. */
package net.threetag.palladiumcore.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DeferredRegister<T> {
    private final String namespace;
    private final PalladiumRegistry<T> registry;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(String namespace, PalladiumRegistry<T> registry) {
        this.namespace = namespace;
        this.registry = registry;
    }

    public static <T> DeferredRegister<T> create(String namespace, PalladiumRegistry<T> registry) {
        return new DeferredRegister<>(namespace, registry);
    }

    public <R extends T> RegistrySupplier<R> register(String name, Supplier<R> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        entries.put(id, supplier);
        return new RegistrySupplier<>(id, registry);
    }

    /**
     * Calls every supplier at once and stores the results, whereas the library defers this until
     * the platform's registry event fires.
     */
    public void register() {
        entries.forEach((id, supplier) -> registry.register(id, supplier.get()));
    }
}
