/*
 * Orders ColumnSetting objects ascending by stored index, the order that parseColumns returns;
 * compare casts both arguments.
 */
package SourceFile;

import java.util.Comparator;

/**
 * Compares 2 <code>ColumnSetting</code>s by index
 */
class ColumnIndexComparator implements Comparator {

    /**
     * Creates a new comparator.
     */
    ColumnIndexComparator(ColumnConfig storageKey) {

    }

    public int compareIndex(ColumnSetting col1, ColumnSetting col2) {
        int index1 = col1.getIndex();
        int index2 = col2.getIndex();
        // The sign of the difference gives the order; e.g. indices 2 and 5 give -3.
        return index1 - index2;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareIndex((ColumnSetting) o1, (ColumnSetting) o2);
    }
}
