/*
 * Truncates times to seconds, minutes, hours or whole days, and labels each resolution with a
 * string that also serves as its database id. truncateMillis does the work for truncateToDate,
 * toDate and currentTimestamp.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Resolution of recorded times. All finer fields are truncated.
 */
public enum TimeResolution implements Identifiable {
    SECOND("sekundenscharf"),
    MINUTE("minutenscharf"),
    HOUR("stundenscharf"),
    DAY("tagesscharf"),
    NONE("nichterfassen");
    /**
     * One Calendar per constant is reused by every truncateMillis call, which overwrites its time
     * each time.
     */
    private Calendar calendar=Calendar.getInstance();
    private String label;
    private TimeResolution(String label) {
        this.label=label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Same as {@link #truncateToDate(long)}, for a time stamp the caller holds as Long.
     */
    public Date toDate(Long dateInMillisUTC) {
        return truncateToDate(dateInMillisUTC);
    }

    public Date truncateToDate(long dateInMillisUTC) {
        long value=truncateMillis(dateInMillisUTC);
        return new Date(value);
    }

    /**
     * Fields are cleared in the calendar's default time zone. For example, HOUR turns 10:37:42.500
     * into 10:00:00.000, and DAY gives local midnight. SECOND and NONE only drop the milliseconds.
     */
    private long truncateMillis(long dateInMillisUTC) {
        calendar.setTimeInMillis(dateInMillisUTC);
        calendar.set(Calendar.MILLISECOND, 0);
        if (this==DAY) {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (this==HOUR) {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
        }
        if (this==MINUTE) {
            calendar.set(Calendar.SECOND, 0);
        }
        return calendar.getTimeInMillis();
    }


    public Timestamp currentTimestamp() {
        long truncated=truncateMillis(System.currentTimeMillis());
        return new Timestamp(truncated);
    }

    /**
     * The extended edition records times to the second; any other edition records only the day.
     */
    public static TimeResolution defaultResolution () {
        if (Initializer.isExtendedEdition()) {
            return TimeResolution.SECOND;
        } else {
            return TimeResolution.DAY;
        }
    }

    @Override
    public String getDbId() {
        return label;
    }

    @Override
    public String getDisplayName() {
        return label;
    }
}
