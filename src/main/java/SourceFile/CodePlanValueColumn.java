/*
 * Editable second column holding a category's code plan value. A null value means no value is set;
 * the cell then shows the category key and the renderer highlights it. Input is checked in
 * checkValue and stored through storeValue into the dialog's map.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.table.TableCellRenderer;

class CodePlanValueColumn extends TextColumn2 {

	final CodePlanTableModel model;

	CodePlanValueColumn(CodePlanTableModel model) {
		this.model = model;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public String getName3() {
		return "Codeplan-Wert";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public String getValueText(int row) {
		if (usesTextEditor(row)) {
			return model.dialog.categories.get(row).getKey();
		}
		return model.dialog.codePlanValues.get(model.dialog.categories.get(row));
	}

	@Override
	protected boolean usesTextEditor(int row) {
		return model.dialog.codePlanValues.get(model.dialog.categories.get(row)) == null;
	}

	@Override
	protected String validate(int row, Object value) {
		return checkValue(row, (String) value);
	}

	protected String checkValue(int row, String value) {
		// Blank input passes, and storeValue stores it as null, which clears the value. Input
		// longer than 32 characters fails: for example, 33 characters show an error dialog and
		// return its text.
		if (Stuff.isBlank(value, true)) {
			return null;
		}
		if (value.length() > 32) {
			String error = "Codeplan-Werte dürfen maximal 32 Zeichen lang sein.";
			SwingHelpers.showErrorDialog("Codeplanwert zu lang", error);
			return error;
		}
		
		// Any further character rule comes from NameNormalizer; its non-null message is shown and
		// returned.
		String result = NameNormalizer.validateCodePlanValue(value);
		if (result != null) {
			SwingHelpers.showErrorDialog("Unerlaubte Zeichen in Codeplanwert", result);
		}
		return result;
	}

	protected void storeValue(String value, int row) {
		model.dialog.codePlanValues.put(model.dialog.categories.get(row), Stuff.emptyToNull(value, true));
		// Redrawing the whole table clears the selection, so the edited value cell is selected
		// again before the automatic button's state is updated.
		model.dialog.tableModel.fireTableDataChanged();
		model.dialog.table.changeSelection(row, 1, false, false);
		model.dialog.updateAutomaticButton();
	}

	@Override
	protected void setValueAt(Object value, int row) {
		storeValue((String) value, row);
	}

	@Override
	public Object getValue(int row) {
		return getValueText(row);
	}

	@Override
	public TableCellRenderer getRenderer(int row) {
		return new FormattingCellRenderer(() -> usesTextEditor(row), AbstractDataTableModel.DEFAULT_HIGHLIGHT);
	}

}
