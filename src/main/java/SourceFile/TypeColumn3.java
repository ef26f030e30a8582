/*
 * Reads each row's type text from the guide model on every request and titles the column with a
 * localized message.
 */
package SourceFile;

/**
 * Table column showing each record's type as text, read from the guide model per row.
 */
class TypeColumn3 extends TableColumn2 {

	final GuideTableModel model;

	TypeColumn3(GuideTableModel model) {
		this.model = model;
	}

	public String getTypeText(int row) {
		// Looked up on every call with nothing cached, so a record's changed type shows the next
		// time the table asks.
		return model.getRecord(row).getType();
	}

	@Override
	public String getName3() {
		return Messages.getString("leitfaden.table.model.type");
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int row) {
		return getTypeText(row);
	}

}
