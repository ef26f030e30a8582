/*
 * Immutable pair read from a result row, with column 1 as the integer index and column 2 as the
 * string value.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class IndexedValue {

    private final String value;
    private final int index;

    IndexedValue(ResultSetWrapper r) {
        index = r.getInt(1);
        value = r.getString(2);
    }

    public String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    @Override
    @NonNls
    public String toString() {
        return "Index: " + index + "; value: " + value;
    }
}
