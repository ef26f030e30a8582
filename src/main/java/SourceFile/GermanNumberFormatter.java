package SourceFile;

/** Formatiert ganze und Kommazahlen nach Deutscher Formatierung
 */
class GermanNumberFormatter extends NumberFormatter2
{
	public GermanNumberFormatter()
	{
		// Uses "," for decimals and "." for grouping, with two decimal places, e.g. 1234.5 gives
		// "1.234,50".
		super(',', '.', 2);
	}

	/** Formats a double
	 * Formatiert eine Zahl mit dem festgelegten Prozessoren
	 *
	 * @param arg - die Zahl als double wie (1,22)
	 *
	 * @return the formated String
	 */
	@Override String format3(double arg)
	{
		if(Double.isNaN(arg))
		{
			// The labels for special values are German versions of the ones in the superclass.
			return "keine Zahl";
		}
		else if(Double.POSITIVE_INFINITY == arg)
		{
			return "positiv unendlich";
		}
		else if(Double.NEGATIVE_INFINITY == arg)
		{
			return "negativ unendlich";
		}
		else
			return super.format3(arg);
	}

}
