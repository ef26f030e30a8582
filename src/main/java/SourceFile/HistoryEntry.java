/*
 * One run SQL statement in the console's history box, shown as its text.
 */
package SourceFile;

class HistoryEntry
{

	final String text;

	HistoryEntry(SqlConsolePanel sqlconsolepanel, String s)
	{
		text = s;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
