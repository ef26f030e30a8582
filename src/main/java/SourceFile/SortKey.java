/*
 * Wraps an optional time in milliseconds so date columns can sort, compare and display it. A
 * missing time sorts before every time, and two missing times are equal. Equality and the hash
 * code use only the time, never the empty text.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;
import java.util.Objects;

/**
 * Value of a date column: sorts by the point in time (none before all others) and shows it as
 * date and time, or the given text where there is none.
 */
public class SortKey implements Comparable<SortKey> {
	/**
	 * Null means no date.
	 */
	private final Long millis;
	private final String emptyText;

	/**
	 * @param millis the point in time in milliseconds, or null for none
	 */
	public SortKey(Long millis) {
		this(millis, null);
	}

	public SortKey(Date date) {
		this(date, null);
	}

	/**
	 * @param emptyText shown where there is no date
	 */
	public SortKey(Date date, String emptyText) {
		// A null date becomes a null time, so it takes the no-date path everywhere.
		this(date == null ? null : Long.valueOf(date.getTime()), emptyText);
	}

	private SortKey(Long millis, String emptyText) {
		this.millis = millis;
		this.emptyText = emptyText;
	}

	/**
	 * @return the date, or null for none
	 */
	public Date getDate() {
		return millis == null ? null : new Date(millis);
	}

	/**
	 * @return the milliseconds as text, or the text for no date
	 */
	public String getKey() {
		// The key is the number's text, so keys order as text, not by time: "1000" comes before
		// "999". compareTo orders by value.
		return millis == null ? Stuff.nullToEmpty(emptyText) : millis.toString();
	}

	@Override
	public int compareTo(SortKey other) {
		if (millis == null) {
			// A key without a date compares below any dated key: a null time against 5 gives -1,
			// and two null times give 0.
			return other.millis == null ? 0 : -1;
		}
		return other.millis == null ? 1 : Long.compare(millis, other.millis);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SortKey && Objects.equals(millis, ((SortKey) o).millis);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(millis);
	}

	@Override
	public String toString() {
		return millis == null ? getKey() : Stuff.formatDateTime(getDate());
	}
}
