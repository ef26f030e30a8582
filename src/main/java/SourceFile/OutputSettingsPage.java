/*
 * Wizard step for the report's target directory, file-name patterns and output formats.
 * createComponent builds the form from the settings object. It shows only the format boxes the
 * settings enable, and a chart pattern field only when the settings have a chart key.
 * getErrorMessage2 checks the directory, the format choice and the CSV delimiters, and getAction
 * writes every choice back into data. createComponent must run before the other two, which read
 * the fields it creates.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

class OutputSettingsPage<T extends EvalResultSettingsBase> extends WizardStep<T> {
	private FileChooserField directoryChooser;
	private JTextField fileNameField;
	private JTextField chartFileNameField;
	private JCheckBox wordCheckBox;
	private JCheckBox pdfCheckBox;
	private JCheckBox csvCheckBox;
	private JCheckBox excelCheckBox;
	private JCheckBox powerpointCheckBox;
	private CsvDelimiterPanel csvSeparatorPanel;
	private ValueComboBox2 charsetCombo;

	public OutputSettingsPage() {
	}

	@Override
	public Component createComponent() {
		JPanel panel = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));
		directoryChooser = new FileChooserField(FileDialogMode.SAVE_DIR, "rankingdir");
		panel.add(GuiFactory.createLabel2("Zielverzeichnis"));
		panel.add(directoryChooser.getPathField());
		panel.add(directoryChooser.getChooseButton(), new CC().skip(1));
		fileNameField = GuiFactory.createSizedField(40, 200);
		// Prefilled through the settings store, so the pattern saved last time appears here.
		fileNameField.setText(data.getFileNamePattern());
		panel.add(GuiFactory.createLabel2("Dateinamensmuster:"));
		panel.add(fileNameField, new CC().split(2));
		panel.add(GuiFactory.createButton("Hilfe zu Dateinamen", TemplateFileNamer.helpText()));

		// Without a chart key this field stays null, and getAction checks for that before saving a
		// chart pattern.
		if(data.getChartPatternKey() != null) {
			chartFileNameField = GuiFactory.createSizedField(40, 200);
			chartFileNameField.setText(data.getChartFileNamePattern());
			panel.add(GuiFactory.createLabel2("<html>Dateinamensmuster für<br>die grafische Auswertung:"));
			panel.add(chartFileNameField, new CC().split(2));
			panel.add(GuiFactory.createButton("Hilfe zu Dateinamen", TemplateFileNamer.helpText()));
		}

		// PDF is always offered and preselected, whatever isPdfEnabled returns.
		pdfCheckBox = new JCheckBox();
		pdfCheckBox.setSelected(true);
		panel.add(GuiFactory.createLabel2("PDF-Datei erzeugen"));
		panel.add(pdfCheckBox);

		wordCheckBox = new JCheckBox();
		// The Word box follows isWordEnabled, the Excel box isExcelEnabled, PowerPoint
		// isWordEnabled and CSV isCsvEnabled; each box is created unselected and hidden when its
		// flag is false.
		wordCheckBox.setSelected(data.isWordEnabled());
		if(data.isWordEnabled()) {
			panel.add(GuiFactory.createLabel2("Word-Datei erzeugen"));
			panel.add(wordCheckBox);
		}

		excelCheckBox = new JCheckBox();
		excelCheckBox.setSelected(data.isExcelEnabled());
		if(data.isExcelEnabled()) {
			panel.add(GuiFactory.createLabel2("Excel-Datei erzeugen"));
			panel.add(excelCheckBox);
		}

		powerpointCheckBox = new JCheckBox();
		powerpointCheckBox.setSelected(data.isWordEnabled());
		if(data.isWordEnabled()) {
			panel.add(GuiFactory.createLabel2("Powerpoint-Datei erzeugen"));
			panel.add(powerpointCheckBox);
		}

		csvCheckBox = new JCheckBox();
		csvCheckBox.setSelected(data.isCsvEnabled());
		// The CSV panel and combo are created even when hidden, so later calls never meet null. A
		// hidden CSV box stays unselected, so the CSV branches in getErrorMessage2 and getAction
		// are skipped.
		csvSeparatorPanel = new CsvDelimiterPanel();
		charsetCombo = new ValueComboBox2();
		if(data.isCsvEnabled()) {
			// Restores the delimiters that getAction last saved through saveToPreferences.
			csvSeparatorPanel.loadFromPreferences();
			panel.add(GuiFactory.createLabel2("CSV erzeugen"));
			panel.add(csvCheckBox);
			// Unticking CSV disables the delimiter fields and the charset combo, and ticking it
			// enables them again.
			csvCheckBox.addActionListener(e -> setCsvOptionsEnabled(csvCheckBox.isSelected()));

			panel.add(GuiFactory.createLabel2("CSV-Trennzeichen"));
			// split(6) keeps the three labels and three delimiter fields together in the cell
			// beside the "CSV-Trennzeichen" label.
			panel.add(GuiFactory.createLabel2("Spalten:"), new CC().gapAfter("rel").split(6));
			panel.add(csvSeparatorPanel.getColumnDelimiterField(), new CC().gapAfter("unrel"));
			panel.add(GuiFactory.createLabel2("Text:"), new CC().gapAfter("rel"));
			panel.add(csvSeparatorPanel.getTextDelimiterField(), new CC().gapAfter("unrel"));
			panel.add(GuiFactory.createLabel2("Dezimal:"), new CC().gapAfter("rel"));
			panel.add(csvSeparatorPanel.getDecimalSeparatorField());
			panel.add(GuiFactory.createLabel2("CSV-Zeichensatz"));
			panel.add(charsetCombo);
		}
		return panel;
	}

	private void setCsvOptionsEnabled(boolean enabled) {
		csvSeparatorPanel.setFieldsEnabled(enabled);
		charsetCombo.setEnabled(enabled);
	}

	@Override
	@Nullable
	public String getErrorMessage2() {
		// Checks run in order and the first failure is returned: no directory, a directory that
		// cannot be written, no format chosen, and then CSV delimiter validation. That last result
		// (null when valid) is returned directly whenever CSV is ticked.
		String dir = directoryChooser.getPath();
		if(dir == null)
			return "Bitte ein gültiges Verzeichnis wählen.";
		if(!Stuff.isWritableDirectory(dir))
			return "Verzeichnis nicht schreibbar.";
		if(!csvCheckBox.isSelected() && !pdfCheckBox.isSelected() && !excelCheckBox.isSelected() && !wordCheckBox.isSelected() && !powerpointCheckBox.isSelected())
			return "Sie müssen mindestens ein Ergebnisformat auswählen.";
		if(csvCheckBox.isSelected())
			return csvSeparatorPanel.getValidationError();
		return null;
	}

	@Override
	@Nullable
	public ActionTask getAction() {
		// The directory path goes into the fileNamePattern field, while the pattern text is
		// written to the settings store on the next line.
		data.fileNamePattern = directoryChooser.getPath();
		data.setFileNamePattern(fileNameField.getText());
		if(chartFileNameField != null) {
			data.setChartFileNamePattern(chartFileNameField.getText());
		}
		// Cleared first so formats from an earlier pass through this page do not remain. With PDF
		// and CSV ticked, the set ends up holding exactly PDF and CSV.
		data.outputFormats.clear();
		if(pdfCheckBox.isSelected()) {
			data.outputFormats.add(ResultFormat.PDF);
			data.pdfSelected = true;
		}
		if(excelCheckBox.isSelected()) {
			data.outputFormats.add(ResultFormat.XLSX);
		}
		if(wordCheckBox.isSelected()) {
			data.outputFormats.add(ResultFormat.DOCX);
		}
		if(powerpointCheckBox.isSelected()) {
			data.outputFormats.add(ResultFormat.PPTX);
		}
		if(csvCheckBox.isSelected()) {
			data.outputFormats.add(ResultFormat.CSV);
			data.csvSeparator = csvSeparatorPanel.getColumnDelimiter();
			data.csvQuote = csvSeparatorPanel.getTextDelimiter();
			data.csvDecimal = csvSeparatorPanel.getDecimalSeparator2();
			data.charset = charsetCombo.getSelectedValue();
			// Delimiters are saved as preferences only when CSV output is chosen.
			csvSeparatorPanel.saveToPreferences();
		}
		return null;
	}

	@Override
	public String getTitle() {
		return "Speicherort wählen";
	}
}
