/*
 * Column for participation timestamps in the short date-time form. It declares the SPSS format
 * DATETIME17, formats dates with Stuff.formatShortDateTime, and turns imported text into a record
 * id in epoch milliseconds.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;

class Datetime17Question extends TimestampQuestion
{
	public Datetime17Question(TextFormatter textFormatter, String prefix, String suffix)
	{
		super(textFormatter, prefix, suffix);
	}

	@Override
	String getFormatName()
	{
		return "DATETIME17";
	}

	@Override
	Long parseValue(String source)
	{
		// Blank input, or text the short parser cannot read, leaves the record id null.
		Long recordId = null;
		if (!Stuff.isBlank(source))
		{
			// the record id is the parsed date in milliseconds
			Date date = Stuff.parseShortDateTime(source.trim());
			if (date != null)
			{
				recordId = date.getTime();
			}
		}
		return recordId;
	}

	@Override
	String formatValue(java.util.Date date)
	{
		return Stuff.formatShortDateTime(date);
	}
}
