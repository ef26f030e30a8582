/*
 * Holds a period (semester) read from one OData row, with id, name, start and end. Equality and
 * hashing use only the id. Sorting is chronological: by start, then end, then loosely by name, and
 * finally by id. toString shows the id next to the name only when SwingHelpers reports that
 * dialogs are suppressed.
 */
package SourceFile;

import java.util.Date;
import java.util.Map;

import org.apache.olingo.client.api.domain.ClientProperty;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class Period implements Comparable {
    @NotNull
    public String periodId;
    @NotNull
    public String periodName;
    @NotNull
    public Date start;
    @NotNull
    public Date end;

    /**
     * Throws IllegalArgumentException if a field is missing or a date cannot be parsed by either
     * parser in ODataHelper.getDateValue.
     */
    public Period(@NonNls Map<String, ClientProperty> data) {
        periodId = ODataHelper.getPrimitiveValue("PeriodId", data);
        periodName = ODataHelper.getPrimitiveValue("PeriodName", data);
        start = ODataHelper.getDateValue("PeriodStart", data);
        end = ODataHelper.getDateValue("PeriodEnd", data);
    }

    @Override
    public String toString() {
        if (SwingHelpers.getSuppressDialogs())
            return String.format("%s (%s)", periodName, periodId);
        else
            return periodName;
    }

    /**
     * The id is the last key, so two different periods never compare as 0 unless their ids match.
     */
    public int compareChronologically(@NotNull Period other) {
        final int result = start.compareTo(other.start);
        if (result != 0)
            return result;
        final int result2 = end.compareTo(other.end);
        if (result2 != 0) {
            return result2;
        }
        final int result3 = Messages.compareLoosely(periodName, other.periodName);
        if (result3 != 0) {
            return result3;
        }
        return periodId.compareTo(other.periodId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Period period = (Period) o;
        return periodId.equals(period.periodId);
    }

    @Override
    public int hashCode() {
        return periodId.hashCode();
    }

    /**
     * The raw Comparable forces a cast, so comparing with anything that is not a Period throws
     * ClassCastException.
     */
    @Override
    public int compareTo(@NotNull Object o) {
        return compareChronologically((Period) o);
    }
}
