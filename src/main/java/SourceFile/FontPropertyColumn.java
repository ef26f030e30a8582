/*
 * Base for read-only string columns that take one field from a font document's canonical-language
 * title by matching it against FontFaceBuilder's descriptor pattern. Each subclass picks the
 * capture group and the header name.
 */
package SourceFile;

import de.talvano.common.Language;

abstract class FontPropertyColumn extends TableColumn2
{
	private final int groupIndex;
	final FontTableModel model;

	FontPropertyColumn(FontTableModel model, int groupIndex)
	{
		this.model = model;
		this.groupIndex = groupIndex;
	}

	public String getFontProperty(int row)
	{
		var matcher = FontFaceBuilder.fontDescriptorPattern.matcher(model.documentAt(row).getTitle(Language.CANONICAL_LANGUAGE));
		// A title that doesn't match the whole pattern gives an empty string rather than null, so
		// the table and the text filter still see a value.
		if (matcher.matches())
		{
			return matcher.group(groupIndex);
		}
		return "";
	}

	@Override
	protected boolean isCellEditable(int rowIndex)
	{
		return false;
	}

	@Override
	protected Class<String> getType()
	{
		return String.class;
	}

	@Override
	public Object getValue(int rowIndex)
	{
		return getFontProperty(rowIndex);
	}
}
