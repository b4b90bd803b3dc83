/* Stand-in for Palladium's IntegerProperty (stubs/, not the library). */
package net.threetag.palladium.util.property;

public class IntegerProperty extends PalladiumProperty<Integer> {
    public IntegerProperty(String key) {
        super(key);
    }
}
