package SourceFile;

import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

/**
 * Tabellenspalte für ein freies Feld, das beliebig viele Tokens
 * enthalten kann. Nur Buchstaben, Ziffern, Unterstriche und
 * Bindestriche enthaltende Tokens sind erlaubt.
 *
 */
class TokenListColumn extends CustomFieldColumn2
{
	/**
	 * Allows empty tokens too, since the pattern uses * rather than +.
	 */
	private static final Predicate<String> ALLOWED_TOKEN =
			Pattern.compile ("^[a-zA-Z_0-9-äöüßÄÖÜ]*$").asPredicate ();

	public TokenListColumn (
			final int columnIndex, final String columnName, final List<String> allowedValues)
	{
		super (columnIndex, columnName, allowedValues);
	}

	/**
	 * Splits the value on commas and checks every token, first for characters, then against the
	 * list.
	 */
	@Override
	protected String validateAllowedValue (final String value, final List<String> list)
	{
		if (list == null)  return null;

		// Pattern.quote ensures the comma is matched literally by the split.
		final List<String> tokens =
				StreamEx.split (value, Pattern.quote (","))
						.toList ();

		// Nicht erlaubte Zeichen finden
		final List<String> forbidden = StreamEx.of (tokens).remove (ALLOWED_TOKEN).toList ();
		if (!forbidden.isEmpty ())  return String.format ("Ung\u00FCltige Zeichen in: %s." +
				"<br>%s", joinQuoted (forbidden), "Es sind nur Buchstaben, Ziffern, " +
				"Unterstriche und Bindestriche erlaubt.");

		// Unbekannte Werte finden
		final List<String> unknown = StreamEx.of (tokens).remove (list::contains).toList ();
		if (!unknown.isEmpty ())
		{
			// A single unknown value is shown unquoted, several are listed quoted.
			if (unknown.size () == 1)  return "Unbekannter Wert: " + unknown.get (0);
			return "Unbekannte Werte: " + joinQuoted (unknown);
		}

		return null;
	}
}
