/*
 * Sub-area access modes. toString returns the label the combo box shows.
 */
package SourceFile;

enum SubAreaMode
{
	ALL("Alle Teilbereiche"),
	NONE("Nichts"),
	SELECTED("Bestimmte Teilbereiche");

	final String label;

	SubAreaMode(String label)
	{
		this.label = label;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
