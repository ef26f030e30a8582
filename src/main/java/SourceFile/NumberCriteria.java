/*
 * Holds one numeric comparison, an operator with one bound or two, parsed from filter text.
 * FilterCriteria parses each cell with parseNumber and calls matches.
 */
package SourceFile;

class NumberCriteria
{
	private double bound;
	private double upperBound;
	private String operator;

	NumberCriteria(String boundOne, String operator)
	{
		// Throws NumberFormatException for text that isn't a number, which FullTextFilterPanel
		// catches to disable the criterion.
		this.bound = parseNumber(boundOne);
		this.operator = operator;
	}

	NumberCriteria(String boundOne, String boundTwo, String operator)
	{
		this.bound = parseNumber(boundOne);
		this.upperBound = parseNumber(boundTwo);
		this.operator = operator;
	}

	public static double parseNumber(String value)
	{
		try 
		{
			return Double.parseDouble(value);	
		} catch (NumberFormatException e)
		{
			// The second try turns every comma into a dot, so '3,5' gives 3.5, '1,000' gives 1.0,
			// and '1,2,3' still throws.
			return Double.parseDouble(value.replaceAll(",", "."));
		}
	}

	public boolean matches(double value)
	{
		boolean matches = false;
		switch (operator)
		{
			case ">":
				matches = (value > bound);
				break;
			case ">=":
				matches = (value >= bound);
				break;
			case "<":
				matches = (value < bound);
				break;
			case "<=":
				matches = (value <= bound);
				break;
			case "<>":
				// '<>' excludes both bounds and '<=>' includes them.
				matches = (value > bound && value < upperBound);
				break;
			case "<=>":
				matches = (value >= bound && value <= upperBound);
				break;
			default:
				break;
		}
		return matches;
	}
}
