/*
 * MessageFormat is applied only when a date is present. With a null date the pattern is returned
 * unchanged, so any braces in it stay literal.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.text.MessageFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A table cell value of a date shown through a text pattern, where {0} stands for the formatted
 * date. Sorts by date; entries without a date come last.
 */
public class DateLabel implements Comparable<DateLabel> {
	private final Date date;
	private final String pattern;
	private final boolean withTime;

	/**
	 * @param date     the date, or null where the text stands alone
	 * @param pattern  the text, with {0} in place of the date
	 * @param withTime whether the date is shown with its time of day
	 */
	public DateLabel(Date date, String pattern, boolean withTime) {
		this.date = date;
		this.pattern = pattern;
		this.withTime = withTime;
	}

	@Override
	public int compareTo(@NotNull DateLabel other) {
		// Inside this branch, date == other.date holds only when both dates are null, and such
		// labels are ordered by their text. Otherwise the label that has a date comes first, so a
		// dated label compared with an undated one returns -1.
		if (date == null || other.date == null) {
			if (date == other.date) {
				return Messages.compareCollated(toString(), other.toString());
			}
			return date == null ? 1 : -1;
		}
		return date.compareTo(other.date);
	}

	@Override
	public String toString() {
		if (date == null) {
			return pattern;
		}
		String text = withTime ? Stuff.formatDateTime(date) : Stuff.formatDate(date);
		return MessageFormat.format(pattern, text);
	}
}
