/*
 * Column of the guide table that returns, for a row index, the last-changed text of that record in
 * the shared GuideTableModel, typed as String under a message-bundle header.
 */
package SourceFile;

class LastChangedColumn extends TableColumn2 {

	final GuideTableModel model;

	LastChangedColumn(GuideTableModel model) {
		this.model = model;
	}

	public String getLastChangedText(int row) {
		return model.getRecord(row).getLastChanged();
	}

	@Override
	public String getName3() {
		return Messages.getString("leitfaden.table.model.lastchanged");
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int row) {
		return getLastChangedText(row);
	}

}
