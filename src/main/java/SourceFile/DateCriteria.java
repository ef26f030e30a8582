/*
 * Holds one date comparison, an operator with one bound or two, and tests a date against it;
 * FilterCriteria builds these from bracketed filter text and calls matches with each cell value
 * parsed as a date.
 */
package SourceFile;

import java.util.Date;

class DateCriteria
{
	private Date bound;
	private Date upperBound;
	private String operator;

	DateCriteria(Date boundOne, String operator)
	{
		this.bound = boundOne;
		this.operator = operator;
	}

	DateCriteria(Date boundOne, Date boundTwo, String operator)
	{
		this.bound = boundOne;
		this.upperBound = boundTwo;
		this.operator = operator;
	}

	public boolean matches(Date value)
	{
		boolean matches = false;
		switch (operator)
		{
			case ">":
				matches = (value.compareTo(bound) > 0);
				break;
			case ">=":
				matches = (value.compareTo(bound) >= 0);
				break;
			case "<":
				matches = (value.compareTo(bound) < 0);
				break;
			case "<=":
				matches = (value.compareTo(bound) <= 0);
				break;
			case "<>":
				// '<>' excludes both bounds and '<=>' includes them; both read upperBound, which
				// only the two-date constructor sets.
				matches = (value.compareTo(bound) > 0 && value.compareTo(upperBound) < 0);
				break;
			case "<=>":
				matches = (value.compareTo(bound) >= 0 && value.compareTo(upperBound) <= 0);
				break;
			// Any other operator leaves matches false, so the date never passes.
			default:
				break;
		}
		return matches;
	}
}
