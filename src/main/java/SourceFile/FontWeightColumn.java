/*
 * Column showing the font weight, read from capture group 3 of the font title.
 */
package SourceFile;

class FontWeightColumn extends FontPropertyColumn
{
	FontWeightColumn(FontTableModel model)
	{
		super(model, 3);
	}

	@Override
	public String getName3()
	{
		return "font-weight";
	}
}
