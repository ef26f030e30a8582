/*
 * First page of the CSV import wizard: it collects the file, the column and text delimiters, the
 * encoding and an optional header-line option, and turns them into a preview import task.
 * Defaults, whether the delimiters can be edited, and the optional help button, extra panel and
 * label all come from the owning AbstractFileImport. The panel is built while the owner's fields
 * are initialised, so those hooks run before any subclass constructor body. getName serves as the
 * validation message, and getPage builds the configured task for any page index other than 0.
 */
package SourceFile;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class ImportFilePanel extends DeprecatedStepAdapter {
	private FileChooserField fileChooser;
	private JTextField columnDelimiterField;
	private JTextField textDelimiterField;
	private ValueComboBox2 encodingBox;
	private ListenedCheckBox ignoreFirstLineOption;

	private JPanel panel;
	final AbstractFileImport owner;

	public ImportFilePanel(AbstractFileImport owner, Component parent) {
		this.owner = owner;
		this.fileChooser = new FileChooserField(FileDialogMode.OPEN_FILE, "csv", owner.getFileChooserTitle(), parent);

		this.columnDelimiterField = GuiFactory.createTextField(5);
		this.columnDelimiterField.setText(String.valueOf(owner.getColumnDelimiter()));
		this.columnDelimiterField.setEnabled(owner.isDelimiterEditable());

		this.textDelimiterField = GuiFactory.createTextField(5);
		this.textDelimiterField.setText(String.valueOf(owner.getTextDelimiter()));
		this.textDelimiterField.setEnabled(owner.isDelimiterEditable());

		this.encodingBox = new ValueComboBox2();

		this.ignoreFirstLineOption = owner.createIgnoreFirstLineOption();

		// Two columns that wrap after each pair: labels right-aligned on the left, inputs
		// left-aligned on the right; spanX rows take the full width.
		this.panel = new ScrollablePanel(
				new LC().fill().wrapAfter(2),
				new AC().align("right").gap().align("left")
		);
		JButton invalidFileButton = owner.createInvalidFileButton();
		if(invalidFileButton != null) {
			this.panel.add(invalidFileButton, new CC().spanX().tag("right"));
		}
		this.panel.add(GuiFactory.createLabel2(Messages.getString("importfile.source.file")));
		this.panel.add(fileChooser.getPathField(), new CC().minWidth("350"));
		// skip(1) leaves the label cell empty, so the choose button sits under the path field.
		this.panel.add(fileChooser.getChooseButton(), new CC().skip(1));

		this.panel.add(GuiFactory.createLabel2(Messages.getString("importfile.column.delimiter")));
		this.panel.add(columnDelimiterField);

		this.panel.add(GuiFactory.createLabel2(Messages.getString("importfile.text.delimiter")));
		this.panel.add(textDelimiterField);

		this.panel.add(GuiFactory.createLabel2(Messages.getString("importfile.text.encoding")));
		this.panel.add(encodingBox);

		if(ignoreFirstLineOption != null) {
			panel.add(ignoreFirstLineOption, new CC().spanX().alignX("left"));
		}
		ScrollablePanel extraPanel = owner.createExtraPanel();
		if(extraPanel != null) {
			this.panel.add(extraPanel, new CC().spanX().alignX("left"));
		}
		String showCurrentPage = owner.showCurrentPage();
		if(showCurrentPage != null) {
			this.panel.add(GuiFactory.createLabel2(showCurrentPage), new CC().spanX());
		}
	}

	@Override
	public void prepare() {
		if(ignoreFirstLineOption != null) {
			// Restores the header-line choice that getPage last saved.
			ignoreFirstLineOption.setSelected(Config.getBoolean("user.ign1.csvline"));
		}
	}

	@Override
	public ActionTask getPage(int page) {
		if(page == 0) {
			return null;
		}
		// The option is saved and applied only when the owner supplied the checkbox; otherwise the
		// task keeps its own header setting.
		CsvImportTask columnHeader = owner.createHeader();
		if(ignoreFirstLineOption != null) {
			Config.setBoolean("user.ign1.csvline", ignoreFirstLineOption.isSelected());
			columnHeader.setHasHeaderLine(ignoreFirstLineOption.isSelected());
		}
		columnHeader.setFile(new File(owner.filePanel.fileChooser.getPath()));

		// Only the first character of each delimiter field is used; this relies on a non-empty
		// field, which getName checks.
		columnHeader.setSeparator(owner.filePanel.columnDelimiterField.getText().charAt(0));
		columnHeader.setQuoteChar(owner.filePanel.textDelimiterField.getText().charAt(0));
		columnHeader.setCharset(encodingBox.getSelectedValue());
		// The task is marked as a preview, and a FileStepFinishedListener receives both this panel
		// and the task.
		columnHeader.setPreviewOnly(true);
		columnHeader.setFinishedListener(new FileStepFinishedListener(this, columnHeader));
		return columnHeader;
	}

	@Override
	public JComponent getView() {
		return panel;
	}

	@Override
	public String getHint() {
		return Messages.getString("importfile.ti.choose.file");
	}

	@Override
	public String getName() {
		// Returns the first failing check as a message, or null when the path is set and both
		// delimiters are exactly one character after trimming; for example, " ; " passes while
		// ";;" fails.
		if(fileChooser.getPath() == null) {
			return Messages.getString("generic.er.choose.valid.file");
		} else if(columnDelimiterField.getText() == null || columnDelimiterField.getText().trim().length() != 1) {
			return Messages.getString("importfile.er.specify.valid.delimiter");
		} else if(textDelimiterField.getText() == null || textDelimiterField.getText().trim().length() != 1) {
			return Messages.getString("importfile.er.specify.valid.stringdelimiter");
		} else{
			return null;
		}
	}

	@Override
	public boolean isAvailable() {
		return false;
	}
}
