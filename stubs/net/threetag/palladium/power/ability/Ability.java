/* Stand-in for Palladium's Ability (stubs/, not the library): default property values and the first-tick hook. */
package net.threetag.palladium.power.ability;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.util.icon.ItemIcon;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladiumcore.registry.PalladiumRegistry;

public class Ability {
    public static final PalladiumRegistry<Ability> REGISTRY = new PalladiumRegistry<>();
    public static final PalladiumProperty<ItemIcon> ICON = new PalladiumProperty<>("icon");

    private final Map<PalladiumProperty<?>, Object> defaults = new LinkedHashMap<>();

    public <T> Ability withProperty(PalladiumProperty<T> property, T value) {
        defaults.put(property, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getDefault(PalladiumProperty<T> property) {
        return (T) defaults.get(property);
    }

    public void firstTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
    }

    public String getDocumentationDescription() {
        return "";
    }
}
