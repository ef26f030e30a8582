/*
 * Column showing the font style, read from capture group 2 of the font title.
 */
package SourceFile;

class FontStyleColumn extends FontPropertyColumn
{
	FontStyleColumn(FontTableModel model)
	{
		super(model, 2);
	}

	@Override
	public String getName3()
	{
		return "font-style";
	}
}
