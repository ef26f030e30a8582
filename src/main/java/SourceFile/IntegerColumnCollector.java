/*
 * Collects the named integer column from each row passed to addRow, in arrival order, into the
 * public values list, which clear empties.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class IntegerColumnCollector implements RowCollector {
    private final String columnName;
    public final List<Integer> values = new ArrayList<>();

    public IntegerColumnCollector(@NonNls String columnName) {
        this.columnName = columnName;
    }

    @Override
    public void clear() {
        values.clear();
    }

    @Override
    public void addRow(ResultSetWrapper rs) {
        values.add(rs.getInt(columnName));
    }
}
