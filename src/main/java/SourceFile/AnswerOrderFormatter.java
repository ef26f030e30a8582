/*
 * Shows an AnswerOrder as its label; other values show their toString text, and null an empty
 * string.
 */
package SourceFile;

/**
 * Formatiert die Antwortreihenfolge für Anzeige
 */
class AnswerOrderFormatter implements Formatter
	{
	@Override
	public String format(Object input)
		{
		if (!(input instanceof AnswerOrder))
			{
			return input == null ? "" : input.toString();
			}
		return ((AnswerOrder) input).getLabel();
		}
	}
