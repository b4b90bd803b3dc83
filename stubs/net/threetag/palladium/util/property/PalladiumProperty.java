/* Stand-in for Palladium's PalladiumProperty (stubs/, not the library): a named ability setting. */
package net.threetag.palladium.util.property;

public class PalladiumProperty<T> {
    private final String key;

    public PalladiumProperty(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public PalladiumProperty<T> configurable(String description) {
        return this;
    }
}
