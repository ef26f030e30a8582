/*
 * Save-file chooser step that records where the PDF token file goes; TokenWizard shows it for the
 * PDF type, before the PDF options page.
 */
package SourceFile;

public class PdfTokenFileStep extends AbstractFileChooseStep<TokenWizardData> {

	protected PdfTokenFileStep() {
		super(null);
	}

	@Override
	public ActionTask getAction() {
		// The file is only stored here; TokenWizard.getAction later uses it as the output and
		// opens it after generation.
		data.file = getSelectedFile();
		return null;
	}

	@Override
	protected FileDialogMode getChooserType() {
		return FileDialogMode.SAVE_FILE;
	}

	@Override
	protected String getDescription() {
		return "tokens.pdf.filename";
	}

	@Override
	protected String getDialogTitle() {
		return Messages.getString("tokenwizard.file.defaultlocator");
	}

	@Override
	protected String getFilterName() {
		return "pdf";
	}

}
