/*
 * Two choices for where a repeating block shows a person's name; toString returns the German label
 * shown in the combo, and fromFlag and isAfterQuestion convert to and from the stored boolean.
 */
package SourceFile;

enum NameDisplayMode
{
	SHOW_NAME_IN_HEADING("In der Überschrift"),SHOW_NAME_AFTER_QUESTION("Nach dem Fragetext");
	
	private String label;
	
	NameDisplayMode(String label)
	{
		this.label = label;
	}
	
	@Override
	public String toString()
	{
		return label;
	}
	
	public boolean isAfterQuestion()
	{
		return this == SHOW_NAME_AFTER_QUESTION;
	}
	
	public static NameDisplayMode fromFlag(boolean afterQuestion)
	{
		if (afterQuestion)
		{
			return SHOW_NAME_AFTER_QUESTION;
		}
		else
		{
			return SHOW_NAME_IN_HEADING;
		}
	}
}
