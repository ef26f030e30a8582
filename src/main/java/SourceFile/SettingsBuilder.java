/*
 * Gathers a preset's values in one private map that only put changes, and build hands each caller
 * its own copy of that map.
 */
package SourceFile;

/**
 * Collects the values of a chart setting preset. Once sealed the preset cannot change any more,
 * and every build hands out a fresh copy, so callers may change their settings freely.
 */
public class SettingsBuilder {

    private final SettingsMap values = new SettingsMap();

    /**
     * Once true it stays true, because nothing resets it: a sealed builder rejects every later
     * put, while build still works.
     */
    private boolean sealed;

    /**
     * Sets a value of the preset; the value must fit the type of the key.
     *
     * @throws IllegalStateException when the preset is sealed
     */
    public void put(ColorKey key, Object value) {
        if (sealed) {
            throw new IllegalStateException("Sealed settings can't be changed: " + key);
        }
        values.setValue(key, value);
    }

    /**
     * Closes the preset against further changes.
     */
    public void seal() {
        sealed = true;
    }

    /**
     * @return a new settings map with the values of the preset
     */
    public SettingsMap build() {
        return values.copy();
    }
}
