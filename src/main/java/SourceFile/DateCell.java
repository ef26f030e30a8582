/*
 * The instant is converted to a Date only when printing, and it is formatted with
 * Stuff.formatDate.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Instant;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A point in time shown in a table cell: rendered as a date with time and sorted by time, with
 * empty cells first.
 */
public class DateCell implements Comparable<DateCell> {
    private final Instant time;

    public DateCell(Instant time) {
        this.time = time;
    }

    @Override
    public int compareTo(@NotNull DateCell other) {
        // Two empty cells compare as equal, and an empty cell is less than one with a time, so an
        // ascending sort puts blank cells first.
        if (time == null) {
            return other.time == null ? 0 : -1;
        }
        if (other.time == null) {
            return 1;
        }
        return time.compareTo(other.time);
    }

    @Override
    public String toString() {
        return time == null ? "" : Stuff.formatDate(Date.from(time));
    }
}
