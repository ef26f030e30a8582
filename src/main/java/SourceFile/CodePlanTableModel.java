/*
 * Table model over the dialog's codePlanValues: the row count is the map size, and getRowValue
 * returns null, so row objects are null. setValueAt routes edits to the column objects.
 */
package SourceFile;

class CodePlanTableModel extends AbstractDataTableModel {

	final CategoryCodePlanDialog dialog;

	CodePlanTableModel(CategoryCodePlanDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public int getRowCount() {
		return dialog.codePlanValues.size();
	}

	@Override
	public Object getRowObject(int rowIndex) {
		return getRowValue(rowIndex);
	}

	public String getRowValue(int rowIndex) {
		return null;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// A non-null result of getText is taken as an error message; it is reported through
		// MessageBus and the value is dropped.
		String err = columns[columnIndex].getText(rowIndex, value);
		if (err != null) {
			MessageBus.error(err);
			return;
		}

		// Writes only if the old or the new value is non-null, so leaving an empty cell empty
		// triggers no update.
		if (columns[columnIndex].getValue(rowIndex) != null || value != null) {
			columns[columnIndex].setValue(value, rowIndex);
			onRowUpdated(getRowValue(rowIndex));
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		// Fresh column objects are built on each call; they hold only the model reference.
		CategoryColumn2 col0 = new CategoryColumn2(this);
		CodePlanValueColumn col1 = new CodePlanValueColumn(this);
		return new TableColumn2<?>[] { col0, col1 };
	}

	@Override
	protected void showError(String title) {
	}

	@Override
	protected String getSavedConfig() {
		return null;
	}

	@Override
	protected String getConfigName() {
		return "CatQuestCodePlanTableModel";
	}

}
