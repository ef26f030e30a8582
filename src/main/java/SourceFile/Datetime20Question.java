/*
 * Column for participation timestamps in the long date-time form. It declares DATETIME20 and
 * formats with Stuff.formatLongDateTime. On import it tries the long parser first and falls back
 * to the short parser.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;

class Datetime20Question extends TimestampQuestion
{

	public Datetime20Question(TextFormatter textFormatter, String prefix, String suffix)
	{
		super(textFormatter, prefix, suffix);
	}

	@Override
	String getFormatName()
	{
		return "DATETIME20";
	}

	@Override
	Long parseValue(String source)
	{
		Long recordId = null;
		if (!Stuff.isBlank(source))
		{
			// the record id is the parsed date in milliseconds
			Date date = Stuff.parseLongDateTime(source.trim());
			// Because of this fallback, both long and short date-time text give a record id. If
			// both parsers fail, the id stays null.
			if (date == null)
			{
				date = Stuff.parseShortDateTime(source.trim());
				if (date != null)
				{
					recordId = date.getTime();
				}
			} else
			{
				recordId = date.getTime();
			}
		}
		return recordId;
	}

	@Override
	String formatValue(java.util.Date date)
	{
		return Stuff.formatLongDateTime(date);
	}
}
