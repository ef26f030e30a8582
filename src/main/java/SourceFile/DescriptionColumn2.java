/*
 * Read-only String column that looks up the model's record at a row and shows that record's
 * description.
 */
package SourceFile;

/**
 * Table column showing each record's description text; the row index is passed straight to the
 * model.
 */
class DescriptionColumn2 extends TableColumn2 {

	final GuideTableModel model;

	DescriptionColumn2(GuideTableModel model) {
		this.model = model;
	}

	public String getDescriptionText(int row) {
		// There is no bounds check here, so the row must be valid for the model.
		return model.getRecord(row).getDescription();
	}

	@Override
	public String getName3() {
		return Messages.getString("leitfaden.table.model.description");
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int row) {
		return getDescriptionText(row);
	}

}
