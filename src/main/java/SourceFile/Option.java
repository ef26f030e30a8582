/*
 * Pairs a stored value with a display label, so that a combo box, which shows an entry's toString,
 * displays the label while code reads back the raw value.
 */
package SourceFile;

/**
 * One entry of a choice: the raw value that is stored, and the label that a combo box shows.
 */
public class Option {
    private final String value;
    private final String label;

    public Option(String value, String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * @return the raw value stored for this entry
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the key of this entry, which is its raw value
     */
    public String getKey() {
        // Same as getValue: key and value are never different for an entry.
        return value;
    }

    /**
     * The label, as shown by combo boxes and lists.
     */
    @Override
    public String toString() {
        return label;
    }
}
