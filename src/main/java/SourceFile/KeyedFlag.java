/*
 * A named flag that also carries a fixed string key.
 */
package SourceFile;

public class KeyedFlag extends NamedFlag {
    private final String key;
    public KeyedFlag(String key, boolean selected, String name) {
        super(selected, name);
        this.key = key;
    }
}
