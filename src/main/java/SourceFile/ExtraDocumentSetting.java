/*
 * Edits the calibration position relative to the exam and the file name used when it goes to an
 * extra document, both stored as print parameters. A combo lists the positions and a text field
 * holds the file name; the field is enabled only while the extra-document position is selected.
 * When a merge-mode setting is supplied, every item change there rebuilds the position list,
 * because the before and after positions depend on the merge mode.
 */
package SourceFile;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Setting for specification of an extra document in addition to the exam.
 * Specifies where the extra document should go,
 * and the path to that document.
 */
@SuppressWarnings("serial")
public class ExtraDocumentSetting extends Setting
{
	private AutoSizeComboBox mode;

	private JTextField extraField;

	private MergeModeSetting mergeSetting;

	public ExtraDocumentSetting(MergeModeSetting mergeSetting) {
		this.mergeSetting = mergeSetting;
		// Without a merge setting, refreshModes treats the mode as one merged PDF.
		if (this.mergeSetting != null) {
			this.mergeSetting.addItemListener(new RefreshModesListener(this));
		}
		mode = new AutoSizeComboBox();
		mode.addItemListener(new ExtraDocumentToggleListener(this));
		mode.setItemFormatter(new ExtraDocumentFormatter(this));
		extraField = GuiFactory.createTextField(40);
		// The list is filled before the field state is computed, since that state depends on the
		// selected item.
		refreshModes();
		updateFieldEnabled();
	}

	void updateFieldEnabled()
	{
		extraField.setEnabled(mode.getSelectedItem() == CalibrationPosition.EXTRA_DOCUMENT);
	}

	@Override
	public void addTo(JPanel controlPanel)
	{
		controlPanel.add(GuiFactory.createLabel2(PrintParameters.calibrationPosition.getName()));
		controlPanel.add(mode);
		controlPanel.add(GuiFactory.createLabel2(PrintParameters.calibrationFileName.getName()));
		controlPanel.add(extraField);
	}

	// Before and after are only offered when everything goes into one merged PDF.
	void refreshModes() {
		mode.clearItems();
		PdfCompositionMode mergeMode = mergeSetting == null ? PdfCompositionMode.ONE_MERGED : mergeSetting.getSelectedMode();
		if (mergeMode == PdfCompositionMode.ONE_MERGED)
		{
			mode.addItem(CalibrationPosition.BEFORE);
			mode.addItem(CalibrationPosition.AFTER);
		}
		// The extra-document position is always offered and always last; for example, with
		// individual PDFs it is the only item.
		mode.addItem(CalibrationPosition.EXTRA_DOCUMENT);
	}

	@Override
	public void load()
	{
		mode.setSelectedItem(PrintParameters.calibrationPosition.getEnum(Application.getDatabase()));
		extraField.setText(PrintParameters.calibrationFileName.getString(Application.getDatabase()));
	}

	@Override
	public void save() {
		PrintParameters.calibrationPosition.setEnum(Application.getDatabase(), (CalibrationPosition) mode.getSelectedItem());
		PrintParameters.calibrationFileName.setString(Application.getDatabase(), extraField.getText());
	}

	public CalibrationPosition getMode() {
		return getSelectedMode();
	}

	@Override
	public void setEnabledState(boolean state) {
		mode.setEnabled(state);
		// Disabling the whole setting also disables the field; enabling it leaves the field off
		// unless the extra-document position is selected.
		extraField.setEnabled(state && (mode.getSelectedItem() == CalibrationPosition.EXTRA_DOCUMENT));
	}

	public CalibrationPosition getSelectedMode() {
		return (CalibrationPosition) mode.getSelectedItem();
	}

	public String getExtraText()
	{
		return extraField.getText();
	}

	@Override
	public Object getValue()
	{
		return getMode();
	}
} // End Class ExtraDocumentSetting
