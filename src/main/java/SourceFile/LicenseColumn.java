/*
 * Boolean column telling whether a font's licence file, named by FontFaceBuilder, exists as a
 * document in the root area.
 */
package SourceFile;

class LicenseColumn extends TableColumn2
{
	final FontTableModel model;

	LicenseColumn(FontTableModel model)
	{
		this.model = model;
	}

	public Boolean getLicense(int row)
	{
		return DocumentEntry.exists(FontFaceBuilder.licenseFileFor(model.documentAt(row)), Area2.getRoot());
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	public String getName3()
	{
		return "Lizenz";
	}

	/**
	 * Because this column is Boolean, FullTextFilterPanel's text matching skips it.
	 */
	@Override
	protected Class<Boolean> getType()
	{
		return Boolean.class;
	}

	@Override
	public Object getValue(int rowIndex)
	{
		return getLicense(rowIndex);
	}
}
