/* Stand-in for Palladium's AbilityInstance (stubs/, not the library): one entity's copy of a configured ability. */
package net.threetag.palladium.power.ability;

import net.threetag.palladium.util.property.PalladiumProperty;

public class AbilityInstance {
    private final AbilityConfiguration configuration;
    private boolean unlocked = true;

    public AbilityInstance(AbilityConfiguration configuration) {
        this.configuration = configuration;
    }

    public AbilityConfiguration getConfiguration() {
        return configuration;
    }

    public <T> T getProperty(PalladiumProperty<T> property) {
        return configuration.get(property);
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
