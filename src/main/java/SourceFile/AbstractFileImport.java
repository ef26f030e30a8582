package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JButton;

/** A wizard to import data from a CSV file.
 *
 * @param <T> The type of the imported elements. Might be a full bean or just a string.
 */
@Deprecated(forRemoval = true)
public abstract class AbstractFileImport<T> extends WizardDialog {
	private static final Logger LOGGER = Logger.getLogger(AbstractFileImport.class.getName());
	/**
	 * Built during field initialisation, so the owner's abstract methods it calls (such as
	 * getFileChooserTitle) run before any subclass constructor body or field initialiser has run.
	 */
	ImportFilePanel filePanel = new ImportFilePanel(this, this);

	List<T> items;
	Map<String, List<T>> itemsByKey;
	List<String> warnings;
	List<String> errors;
	/**
	 * Fixed two-page sequence: file selection first, then the result step; createPages returns
	 * this same array every time.
	 */
	private ImportStep[] panels = new ImportStep[]{filePanel, new ImportResultStep(this)};

	/** Creates the task that reads the chosen file.
	 * @return the import task
	 */
	protected abstract CsvImportTask<T> createHeader();

	protected abstract String getFileChooserTitle();

	/**URL to the help website of the importer
	 * @return url
	 */
	protected abstract String getHelpUrl();

	/** Builds a summary after import
	 * @param items list of imported items
	 */
	protected abstract String buildImportSummary(List<T> items);

	protected String showCurrentPage() {return null;}

	protected AbstractFileImport(){
	}

	/** An optional note on the imported items; none by default.
	 * @param items list of extracted elements
	 */
	protected String getListNote(List<T> items) {return null;}

	@Override
	public ImportStep[] createPages() {
		return panels;
	}

	@Override
	public boolean isPageComplete(int index) {
		// Only the last page counts as complete, so the file page never finishes the wizard by
		// itself.
		return index == panels.length -1;
	}

	protected char getTextDelimiter() {
		return '"';
	}

	protected char getColumnDelimiter() {
		return ';';
	}

	protected boolean isDelimiterEditable() {
		return true;
	}

	/**
	 * Returns null when no help URL is given; the file panel then leaves the button out.
	 */
	protected JButton createInvalidFileButton() {
		String helpUrl = getHelpUrl();
		if (!Stuff.isEmpty(helpUrl, true)) {
			return GuiFactory.createButton(Messages.getString("importfile.he.title"), helpUrl);
		}
		return null;
	}

	/**
	 * May return null in an override; the panel then hides the option and leaves the header-line
	 * setting untouched.
	 */
	protected ListenedCheckBox createIgnoreFirstLineOption() {
		return GuiFactory.createOptionBox(Messages.getString("importfile.cb.ignorefirstline"));
	}

	protected ScrollablePanel createExtraPanel() {
		return null;
	}

	protected String getImportNextStepText() {
		return Messages.getString("importfile.it.importinnextstep");
	}

	protected String getErrorLinesText(int errorCount) {
		return Messages.getString("importfile.it.error.lines", errorCount);
	}

	protected String getWarningText(int warningCount) {
		return Messages.getString("importfile.it.warning.data", warningCount);
	}

	protected String getTruncatedRowsText(int truncatedRowCount) {
		return Messages.getString("importfile.it.truncated.rows",truncatedRowCount);
	}

	protected String getImportedRowsText(int validRowCount) {
		return Messages.getString("importfile.it.imported.rows",validRowCount);
	}
}
