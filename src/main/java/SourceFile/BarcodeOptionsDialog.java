/*
 * Shows the barcode settings of one question in a two-column form, each row a label followed by
 * its field. The constructor creates every field, each wired to the question editor as its change
 * listener, before it calls build. The dialog never copies values itself: the editor reads and
 * writes the fields directly, which is why validateInput and onShow do nothing.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;
import de.talvano.zensus.model.BarcodeType;
import de.talvano.zensus.model.Frage;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog with the settings of a barcode question: the barcode type, the size of the barcode
 * field, the validation expression and the text in the field. The editor that opens the dialog
 * loads and saves the fields itself; they report their changes to it.
 */
public class BarcodeOptionsDialog extends ZensusDialog
{
	final DefaultValueComboBox<BarcodeType> typeBox;
	final NumberField2 widthSpinner;
	final NumberField2 heightSpinner;
	/** the OGNL expression that a read barcode must satisfy */
	final GenericTextField barcodeField;
	/** the text printed in the barcode field */
	final GenericTextField frameTextField;

	/**
	 * @param editor
	 *            the editor of the question, notified of every change
	 */
	public BarcodeOptionsDialog(PaperFreeTextQuestionEditor editor)
	{
		// The selector offers every barcode type, in the enum's declared order.
		typeBox = GuiFactory.createSelector(BarcodeType.class, editor);
		typeBox.setItems(BarcodeType.values());
		// Defaults and lower bounds as in Frage.getBarcodeWidth/getBarcodeHeight; the editor sets
		// the upper bound for the paper format of the catalogue.
		widthSpinner = new NumberField2(7.0, Frage.barcodeMaxWidth(0), 2.0, 0.1, editor);
		// The height starts with the same upper bound as the width, Frage.barcodeMaxWidth(0),
		// until the editor replaces it.
		heightSpinner = new NumberField2(3.7, Frage.barcodeMaxWidth(0), 1.0, 0.1, editor);
		// Both text fields are sized for 30 columns and report every edit to the editor.
		barcodeField = GuiFactory.createSizedField(30, editor);
		frameTextField = GuiFactory.createSizedField(30, editor);
		build();
	}

	@Override
	public String createTitle()
	{
		return "Barcode-Einstellungen";
	}

	@Override
	public JComponent createContent()
	{
		// With wrapAfter(2), each label added by addRow and the component added right after it
		// share one row, so the calls must stay in such pairs or every later row shifts.
		MigPanel panel = new MigPanel(new LC().wrapAfter(2));
		GuiFactory.addRow(panel, "Barcode-Typ");
		panel.add(typeBox, new CC().growX());
		GuiFactory.addRow(panel, "Breite");
		panel.add(widthSpinner.getSpinner(), new CC().growX());
		GuiFactory.addRow(panel, "Höhe");
		panel.add(heightSpinner.getSpinner(), new CC().growX());
		GuiFactory.addRow(panel, "Prüfausdruck");
		panel.add(barcodeField, new CC().growX());
		GuiFactory.addRow(panel, "Text im Barcodefeld");
		panel.add(frameTextField, new CC().growX());
		return panel;
	}

	@Override
	public boolean validateInput()
	{
		// The editor reads the fields when it saves, so there is nothing to copy on confirming.
		return true;
	}

	@Override
	public void onShow()
	{
		// The fields hold the values of the question the editor loaded last.
	}

	/**
	 * Enables or disables the settings; the dialog itself stays usable, so that it can be closed.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// The text fields are made read-only rather than disabled, so their content stays readable
		// and selectable while the settings are locked.
		typeBox.setEnabled(enabled);
		widthSpinner.setEnabled(enabled);
		heightSpinner.setEnabled(enabled);
		barcodeField.setEditable(enabled);
		frameTextField.setEditable(enabled);
	}
}
