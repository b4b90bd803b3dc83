/* Stand-in for Palladium's PalladiumProperty (stubs/, not the library): a named ability setting. */
package net.threetag.palladium.util.property;

public class PalladiumProperty<T> {
    private final String key;
    private String description;

    public PalladiumProperty(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public PalladiumProperty<T> configurable(String description) {
        this.description = description;
        return this;
    }
}
