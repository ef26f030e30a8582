/*
 * Base table model for tables whose rows are courses. Columns such as the course field columns
 * reach the course of a row through getCourse. PERCENT_COMPARATOR lets these tables sort formatted
 * percentage cells by value instead of as text.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.text.ParseException;
import java.util.Comparator;

/**
 * Table model whose rows are courses; the course columns read their row's course through it.
 */
public abstract class CoursesTable extends ElementTableModel<Course> {

    /**
     * Orders cells formatted with {@link Stuff#getPercentFormat()} by their value; cells that are
     * no percentage, such as "-", come first.
     */
    public static final Comparator<String> PERCENT_COMPARATOR = Comparator.nullsFirst(
            Comparator.comparingDouble(CoursesTable::parsePercent));

    protected CoursesTable() {
    }

    /**
     * @param readOnly whether the cells of the table can be edited
     */
    protected CoursesTable(boolean readOnly) {
        super(readOnly);
    }

    /**
     * @param row index of the row in the model
     * @return the course shown in this row
     */
    public Course getCourse(int row) {
        return elementAt(row);
    }

    private static double parsePercent(String value) {
        try {
            return Stuff.getPercentFormat().parse(value.trim()).doubleValue();
        } catch (ParseException e) {
            // Text that does not parse maps to negative infinity, so it sorts before every parsed
            // percentage. Null cells never reach this method, because nullsFirst places them ahead
            // of everything.
            return Double.NEGATIVE_INFINITY;
        }
    }
}
