package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a date range as strings, which must be in exactly the format that Stuff.toDateString
 * produces.
 */
public class DateRangeSettings {

	private String label;
	private String description;
	private String startDate;
	private String endDate;
	
	private final Map<Integer, String> columnValues = new HashMap<>();
	
	private int count = 0;
	
	public DateRangeSettings() {
		super();
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}

	public String getColumnValue(Integer index) {
		return columnValues.getOrDefault(index, null);
	}
	
	public void putColumnValue(Integer index, String value) {
		columnValues.put(index, value);
	}
	
	public void setStartDate(String startDate) {
		if (!isValidDate(startDate, true)) {
			throw new ImportValueException("'" + startDate + "' ist kein gültiger Start-Zeitpunkt.");
		}
		this.startDate = startDate;
	}
	
	private boolean isValidDate(String value, boolean start) {
		// A blank value is always accepted, which clears the bound.
		if (Stuff.isBlank(value, true)) {
			return true;
		}
		
		final Date parsed = Stuff.parseDate(value);
		if (parsed == null) {
			return false;
		}
		
		// A value is rejected unless formatting it again gives the same text, so lenient or
		// differently formatted input fails.
		if (!Stuff.toDateString(parsed).equals(value.trim())) {
			return false;
		}
		// The order is strict: the start must come before the end and the end after the start, so
		// equal dates fail.
		if (start && !Stuff.isBlank(endDate, true)) {
			return (parsed.before(Stuff.parseDate(endDate)));
		}
		if (!start && !Stuff.isBlank(startDate, true)) {
			return parsed.after(Stuff.parseDate(startDate));
		}
		
		return true;
	}
	
	public String getStartDate() {
		return startDate;
	}
	
	public void setEndDate(String endDate) {
		if (!isValidDate(endDate, false)) {
			throw new ImportValueException("'" + endDate + "' ist kein gültiger End-Zeitpunkt.");
		}
		this.endDate = endDate;
	}
	
	public String getEndDate() {
		return endDate;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Same as {@link #getDescription()}: the name of the survey.
	 */
	public String getName() {
		return description;
	}

	/**
	 * Same as {@link #setDescription(String)}.
	 */
	public void setName(String name) {
		this.description = name;
	}

	/**
	 * Same as {@link #getLabel()}: the prefix of the survey's access codes.
	 */
	public String getCodePrefix() {
		return label;
	}

	/**
	 * Same as {@link #setLabel(String)}.
	 */
	public void setCodePrefix(String codePrefix) {
		this.label = codePrefix;
	}

	/**
	 * Same as {@link #getColumnValue(Integer)}: the value of the numbered category.
	 */
	public String getCategory(Integer number) {
		return getColumnValue(number);
	}

	/**
	 * Same as {@link #putColumnValue(Integer, String)}.
	 */
	public void setCategory(int number, String value) {
		putColumnValue(number, value);
	}

	/**
	 * Same as {@link #getCount()}: the most participants the survey takes.
	 */
	public int getParticipantLimit() {
		return count;
	}

	/**
	 * Same as {@link #setCount(int)}.
	 */
	public void setParticipantLimit(int limit) {
		this.count = limit;
	}
}
