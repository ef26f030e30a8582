/*
 * Column showing a font's unicode range, read from capture group 4 of the title with
 * FontFaceBuilder's prefix added.
 */
package SourceFile;

class UnicodeRangeColumn extends FontPropertyColumn
{
	UnicodeRangeColumn(FontTableModel model)
	{
		super(model, 4);
	}

	@Override
	public String getName3()
	{
		return "unicode-range";
	}

	@Override
	public String getFontProperty(int row)
	{
		return FontFaceBuilder.addUnicodePrefix(super.getFontProperty(row));
	}

	@Override
	public Object getValue(int rowIndex)
	{
		return getFontProperty(rowIndex);
	}
}
