package SourceFile;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

class FilterCriteria
{
	/** If set, the filter excludes the row, if the value matches this field. */
	private String exactValue;

	/** If set, the filter includes the row, if the value matches one of these patterns. */
	private List<Pattern> patterns = new LinkedList<>();

	/** If set, the filter includes the row if the value is a date and it matches one of these. */
	private List<DateCriteria> dateCriteria = new LinkedList<>();

	/** If set, the filter includes the row if the value is a number and it matches one of these. */
	private List<NumberCriteria> numberCriteria = new LinkedList<>();

	/**
	 * Adds a new pattern, which tests for a substring comparison.
	 * This method will quote every occurrence of RegEx special chars (?, ., *, []{}...), so use this only for non-RegEx texts.
	 *
	 * @param value   value to search for
	 */
	void addContains(final String value)
	{
		// Should handle RegEx-Special chars, so this does not conflict with contains
		String quoted = Pattern.quote(value);
		// Quoting makes regex characters in the value match literally.
		addPattern(".*" + quoted + ".*");
	}

	/**
	 * Adds a pattern, which tests for an exact match.
	 * This method will quote every occurrence of RegEx special chars (?, ., *, []{}...), so use this only for non-RegEx texts.
	 *
	 * @param value   value to search for
	 */
	void addEquals(final String value)
	{
		String quoted = Pattern.quote(value);
		// Anchored and quoted, so only a case-insensitive whole-value match counts.
		addPattern("^" + quoted + "$");
	}

	/**
	 * Adds a new case-insensitive pattern.
	 *
	 * @param pattern the RegEx pattern
	 */
	private void addPattern(final String pattern)
	{
		patterns.add(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
	}

	/**
	 * Checks if a value matches the filter.
	 * Also checks for date or number conditions.
	 *
	 * @param value the value to check
	 * @return true if the value matches the filter
	 */
	public boolean matches(final String value)
	{
		// Test exact value
		if (value == null)
		{
			return false;
		}

		if (exactValue != null)
		{
			// When an exact value is set it decides alone: every other value matches and patterns
			// are skipped.
			return !exactValue.equals(value);
		}

		// Null only after disable(); then date and number criteria are not checked either.
		if (patterns == null)
		{
			return false;
		}

		// Test pattern
		for (Pattern pattern : patterns)
		{
			// find with the .* wrappers still matches substrings anywhere in the value.
			if (pattern.matcher(value).find())
			{
				return true;
			}
		}

		// Test date
		if (!dateCriteria.isEmpty())
		{
			Date date = FullTextFilterPanel.parseDate(value);
			if (date != null)
			{
				for (DateCriteria crit : dateCriteria)
				{
					if (crit.matches(date))
					{
						return true;
					}
				}
			}
		}

		// Test number
		if (!numberCriteria.isEmpty())
		{
			try
			{
				// A value that is not a number fails all number criteria instead of throwing.
				double numberValue = NumberCriteria.parseNumber(value);
				for (NumberCriteria crit : numberCriteria)
				{
					if (crit.matches(numberValue))
					{
						return true;
					}
				}
			}
			catch (NumberFormatException e)
			{
				// No number, so skip the number test
				return false;
			}
		}

		return false;
	}

	/**
	 * Adds a new date criterion, which will compare the value of the set of criteria against the first date of this criteria
	 * (e.g. value &lt; 02.04.2012)
	 *
	 * @param operator	the comparison operator to use
	 * @param date	the bound date
	 */
	void addDateCriterion(final String operator, final Date date)
	{
		dateCriteria.add(new DateCriteria(date, operator));
	}

	/**
	 * Adds a new date criterion, which will compare the value of the set of criteria against the range specified by this criteria.
	 * (e.g. value &gt; 02.04.2012 AND value &lt; 11.05.2012)
	 *
	 * @param operator        the comparison operator to use
	 * @param boundOne     the lower bound
	 * @param boundTwo     the upper bound
	 */
	void addDateRangeCriterion(final String operator, final Date boundOne, final Date boundTwo)
	{
		dateCriteria.add(new DateCriteria(boundOne, boundTwo, operator));
	}

	/**
	 * Adds a new number criterion, which will compare the value of the set of criteria against the first number of this criteria
	 * (e.g. value &lt; 10)
	 *
	 * @param operator        the comparison operator to use
	 * @param number       the bound number
	 */
	void addNumberCriterion(final String operator, final String number)
	{
		numberCriteria.add(new NumberCriteria(number, operator));
	}

	/**
	 * Adds a new number criterion, which will compare the value of the set of criteria against the range specified by this criteria.
	 * (e.g. value &gt; 10 AND value &lt; 20)
	 *
	 * @param operator        the comparison operator to use
	 * @param boundOne     the lower bound
	 * @param boundTwo     the upper bound
	 */
	void addNumberRangeCriterion(final String operator, final String boundOne, final String boundTwo)
	{
		numberCriteria.add(new NumberCriteria(boundOne, boundTwo, operator));
	}

	/**
	 * Disables this criteria.
	 * The patterns and the exact value are dropped, so no value matches any more.
	 */
	void disable()
	{
		// Numbers and dates stay set, but matches returns false before reaching them.
		patterns = null;
		exactValue = null;
	}

	/**
	 * Sets the exact value the filter will exclude.
	 *
	 * @param value	 the excluded exact value
	 */
	void setExactMatch(final String value)
	{
		exactValue = value;
	}
}
