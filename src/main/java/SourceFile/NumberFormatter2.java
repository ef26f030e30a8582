package SourceFile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Formatiert ganze und Kommazahlen mit beliebigem Trennzeichen.
 */
class NumberFormatter2
{
	/**
	 * A null separator keeps the default symbol of the default locale.
	 */
	private final Character decimalSeparator;
	private final Character groupingSeparator;
	private final int decimalPlaces;

	/** Konstruktor mit Formatierungseinstellungen.
	 *
	 * @param decimalSeparator 		das Dezimaltrennzeichen
	 * @param groupingSeparator 	das Trennzeichen für Tausender
	 * @param decimalPlaces			die Anzahl der Dezimalstellen
	 */
	public NumberFormatter2(@Nullable Character decimalSeparator, @Nullable Character groupingSeparator, int decimalPlaces)
	{
		this.decimalSeparator = decimalSeparator;
		this.groupingSeparator = groupingSeparator;
		this.decimalPlaces = decimalPlaces;
	}

	/** Formats a double
	 * Formatiert eine Zahl mit dem festgelegten Prozessoren
	 *
	 * @param arg - die Zahl als double wie (1,22)
	 *
	 * @return the formated String
	 */
	String format3(double arg)
	{
		if(Double.isNaN(arg))
		{
			// Special values are written as text because DecimalFormat has no readable form for
			// them.
			return "not a number";
		}
		else if(Double.POSITIVE_INFINITY == arg)
		{
			return "positive infinity";
		}
		else if(Double.NEGATIVE_INFINITY == arg)
		{
			return "negative infinity";
		}
		else
			return buildDecimalFormat(arg).format(arg);
	}

	/** Konstruiert den Fomatierer
	 *
	 * @param arg - die Zahl, die formatiert werden soll
	 * @return    das Format für diese Zahl
	 */
	@NotNull DecimalFormat buildDecimalFormat(double arg)
	{
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		if(decimalSeparator != null)
			dfs.setDecimalSeparator(decimalSeparator);

		// One "###" segment is added for each thousands group, with "," added only when grouping
		// is on; e.g. 1234567 gives "###,###,##0".
		String segment = "###";
		if(groupingSeparator != null)
		{
			dfs.setGroupingSeparator(groupingSeparator);
			segment += ",";
		}
		int tsc = thousandsGroups(arg);
		StringBuilder format = new StringBuilder(StringUtils.repeat(segment, tsc));
		format.append("##0");
		if(this.decimalPlaces > 0)
		{
			format.append(".");
			format.append(StringUtils.repeat("0", this.decimalPlaces));
		}
		return new DecimalFormat(format.toString(), dfs);
	}

	private int thousandsGroups(double arg)
	{
		int tsc = 0;
		arg = Math.abs(arg);
		// Counts how many times the value can be divided by 1000 and stay at least 1, e.g. 999
		// gives 0 and 1000 gives 1.
		while((arg /= 1000) >= 1)
		{
			tsc++;
		}
		return tsc;
	}
}
