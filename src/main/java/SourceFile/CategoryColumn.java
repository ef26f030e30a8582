/*
 * Column of the guide table that returns, for a row index, the category text of that record in the
 * shared GuideTableModel, with a String type and a message-bundle header.
 */
package SourceFile;

class CategoryColumn extends TableColumn2 {

	final GuideTableModel model;

	CategoryColumn(GuideTableModel model) {
		this.model = model;
	}

	public String getCategoryName(int row) {
		return model.getRecord(row).getCategory();
	}

	@Override
	public String getName3() {
		return Messages.getString("leitfaden.table.model.category");
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int row) {
		return getCategoryName(row);
	}

}
