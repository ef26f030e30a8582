package SourceFile;

/**
 * Wizard step picking the target text file for token output; it only records the choice.
 */
public class AsciiTokenFileStep extends AbstractFileChooseStep<TokenWizardData> {

	protected AsciiTokenFileStep() {
		super(null);
	}

	@Override
	public ActionTask onConfirm() {
		// Only stores the file; returning null means no task runs on confirm.
		data.file = getSelectedFile();
		return null;
	}

	@Override
	protected FileDialogMode getDialogMode() {
		return FileDialogMode.SAVE_FILE;
	}

	@Override
	protected String getFileNameKey() {
		return "tokens.ascii.filename";
	}

	@Override
	protected String getDialogTitle() {
		return Messages.getString("tokenwizard.file.defaultlocator");
	}

	@Override
	protected String getFileExtension() {
		return "txt";
	}

}
