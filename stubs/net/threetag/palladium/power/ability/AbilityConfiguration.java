/* Stand-in for Palladium's AbilityConfiguration (stubs/, not the library): an ability under its key in a power, with set properties. */
package net.threetag.palladium.power.ability;

import java.util.LinkedHashMap;
import java.util.Map;

import net.threetag.palladium.util.property.PalladiumProperty;

public class AbilityConfiguration {
    private final String id;
    private final Ability ability;
    private final Map<PalladiumProperty<?>, Object> properties = new LinkedHashMap<>();

    public AbilityConfiguration(String id, Ability ability) {
        this.id = id;
        this.ability = ability;
    }

    public String getId() {
        return id;
    }

    public <T> AbilityConfiguration set(PalladiumProperty<T> property, T value) {
        properties.put(property, value);
        return this;
    }

    /** The value set here, else the ability's default. */
    @SuppressWarnings("unchecked")
    public <T> T get(PalladiumProperty<T> property) {
        return properties.containsKey(property) ? (T) properties.get(property) : ability.getDefault(property);
    }
}
