/*
 * Sort key holding a point in time as epoch milliseconds. A null Instant or Date passes a null key
 * to SortKey.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Instant;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class EpochMillisValue extends SortKey {

    public EpochMillisValue(@Nullable Instant t) {
        super(t == null ? null : t.toEpochMilli());
    }

    public EpochMillisValue(@Nullable Date d) {
        super(d == null ? null : d.getTime());
    }

    public EpochMillisValue(long millis) {
        super(millis);
    }

    @Override
    public String toString() {
        // Shows the formatted date and time when getDate yields one, otherwise falls back to
        // getKey().
        return getDate() == null
                ? getKey()
                : Stuff.formatDateTime(getDate());
    }
}
