/*
 * Thread-local date formats in UTC. Each thread's format comes from createFormat, which takes the
 * pattern format from the superclass and sets both its zone and its calendar to UTC.
 */
package SourceFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/** {@link SimpleDateFormat}s that use the UTC time zone. */
public class UtcDateFormat extends DateFormatThreadLocal {

	public UtcDateFormat(String pattern) {
		super(pattern);
	}

	@Override
	protected SimpleDateFormat createFormat() {
		SimpleDateFormat result = super.createFormat();
		TimeZone utc = TimeZone.getTimeZone("UTC");
		result.setTimeZone(utc);
		result.setCalendar(Calendar.getInstance(utc));
		return result;
	}

	@Override
	protected Object initialValue() {
		return createFormat();
	}
}
