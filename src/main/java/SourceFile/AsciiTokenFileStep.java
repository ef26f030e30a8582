/*
 * Save-file chooser step that records where the plain-text token list goes; TokenWizard shows it
 * for the two ASCII token types.
 */
package SourceFile;

public class AsciiTokenFileStep extends AbstractFileChooseStep<TokenWizardData> {

	protected AsciiTokenFileStep() {
		super(null);
	}

	@Override
	public ActionTask getAction() {
		// The file is only stored here; TokenWizard.getAction later hands data.file to the
		// generator as its output file.
		data.file = getSelectedFile();
		return null;
	}

	@Override
	protected FileDialogMode getChooserType() {
		return FileDialogMode.SAVE_FILE;
	}

	@Override
	protected String getDescription() {
		return "tokens.ascii.filename";
	}

	@Override
	protected String getDialogTitle() {
		return Messages.getString("tokenwizard.file.defaultlocator");
	}

	@Override
	protected String getFilterName() {
		return "txt";
	}

}
