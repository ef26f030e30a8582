/*
 * Column showing the font family, read from capture group 1 of the font title.
 */
package SourceFile;

class FontFamilyColumn extends FontPropertyColumn
{
	FontFamilyColumn(FontTableModel model)
	{
		super(model, 1);
	}

	@Override
	public String getName3()
	{
		return "font-family";
	}
}
