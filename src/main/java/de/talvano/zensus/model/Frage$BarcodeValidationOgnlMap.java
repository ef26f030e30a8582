package de.talvano.zensus.model;

import de.talvano.common.annotation.Keep;
import de.talvano.common.annotation.KeepPublicClassMembers;

import java.util.HashMap;

/**
 * Eine Ognl-Map zur Barcodevalidierung.
 * Zugriffe auf die Map gehen auf einen zeichenbasierten Eingabestring.
 *
 */
@Keep
@KeepPublicClassMembers
final class Frage$BarcodeValidationOgnlMap extends HashMap<String, Object>
{
	private final String value;

	/**
	 * Konstruktor.
	 *
	 * @param value Ein String, für den die Map gefuellt werden soll.
	 */
	public Frage$BarcodeValidationOgnlMap(String value)
	{
		this.value = value;
	}

	public int length()
	{
		return value.length();
	}

	public boolean startsWith(String test)
	{
		return value.startsWith(test);
	}

	/**
	 * Parses the argument, not the wrapped value; throws NumberFormatException on non-numeric
	 * input.
	 */
	public int intValue(String test)
	{
		return Integer.parseInt(test);
	}

	public String substring(int start, int end)
	{
		return value.substring(start, end);
	}

	public String substring(int start)
	{
		return value.substring(start);
	}

	public boolean matches(String regex)
	{
		return value.matches(regex);
	}
}
