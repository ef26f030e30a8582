/*
 * Four grid values, 1 to 4, each with its text form. Parsing falls back to ONE for input that is
 * not a number or is out of range.
 */
package SourceFile;

public enum Grid {
    ONE("1"),
    TWO("2"),
    THREE("3"),
    FOUR("4");

    private String value;

    Grid(String wert) {
        value = wert;
    }

    public static Grid fromString(String id) {
        int altId;
        try {
            // For example, "3" gives THREE, "7" gives ONE, and "x" or null gives ONE, because
            // parseInt throws NumberFormatException.
            altId = Integer.parseInt(id);
            return fromInt(altId);
        } catch (NumberFormatException e) {
            return ONE;
        }
    }

    @Override
    public String toString() {
        return value;
    }

    public static Grid fromInt(int id) {
        for (Grid item : Grid.values()) {
            if (item.getIntValue() == id)
                return item;
        }
        return ONE;
    }

    public String getValue() {
        return value;
    }

    public int getIntValue() {
        // Parses the stored text on each call.
        return Integer.parseInt(value);
    }
}
