/*
 * Lets the user pick the answer sheet column count from a combo box and stores the choice in the
 * database as the enum constant name, so the label shown in the combo can differ from the stored
 * value.
 */
package SourceFile;

import javax.swing.JPanel;

public class ColumnCountSetting extends Setting {

	private AutoSizeComboBox combo = new AutoSizeComboBox(ColumnCount.values());

	@Override
	public void addTo(JPanel controlPanel) {
		controlPanel.add(GuiFactory
				.createLabel2(Messages.getString("printexam.answersheet.cols")));
		controlPanel.add(combo);
	}

	@Override
	public void load() {
		String str = KlausApplicationParams.answerSheetColsParam.getString(Application.getDatabase());
		// A stored string that matches no constant name leaves two columns selected; a stored
		// ONE_COL selects one column.
		ColumnCount select = ColumnCount.TWO_COL;
		for (ColumnCount type : ColumnCount.values()) {
			if (Messages.equalsCollated(type.name(), str)) {
				select = type;
			}
		}
		combo.setSelectedItem(select);
	}

	@Override
	public void save() {
		ColumnCount sel = getSelectedColumnCount();
		// The constant name, not the localized label, is written.
		KlausApplicationParams.answerSheetColsParam.setString(Application.getDatabase(), sel.name());
	}

	public ColumnCount getSelectedColumnCount() {
		return (ColumnCount) combo.getSelectedItem();
	}

	/**
	 * Same as {@link #getSelectedColumnCount()}.
	 */
	public ColumnCount getColumnCount() {
		return getSelectedColumnCount();
	}

	@Override
	public void setEnabledState(boolean vb)
	{
		combo.setEnabled(vb);
	}

	@Override
	public Object getValue()
	{
		return getSelectedColumnCount();
	}
}
