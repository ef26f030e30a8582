/*
 * Response time held in seconds rounded to two decimals, ordered numerically and shown as text.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public class ResponseTime implements Comparable
{
	private Double sek;

	public ResponseTime(Integer time)
	{
		// Example: 1234 ms gives 1.23, shown as "1.23 Sek". 999 ms rounds up to 1.0, shown as "1.0
		// Sek". 400 ms is shown as "< 1 Sek".
		this.sek = (double) Math.round(((double) time / (double) 1000) * 100) / 100;
	}

	public int compareWith(@NotNull ResponseTime otherResponseTime)
	{
		if (this.sek == null)
			return -1;

		if (otherResponseTime.sek == null)
			return 1;

		return this.sek.compareTo(otherResponseTime.sek);
	}

	@Override
	public String toString()
	{
		if (sek == null)
			return null;

		if (sek < 1d)
			return "< 1 Sek";

		return sek + " Sek";
	}

	@Override
	public int compareTo(@NotNull Object other)
	{
		return compareWith((ResponseTime) other);
	}
}
