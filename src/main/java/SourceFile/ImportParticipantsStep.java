/*
 * Asks for the participant file to import with an open-file dialog and hands the chosen file to
 * the import model when the step is left.
 */
package SourceFile;

import java.util.logging.Logger;

public class ImportParticipantsStep extends AbstractFileChooseStep<ParticipantImportModel2>
{
	private static final Logger logger = Logger.getLogger(ImportParticipantsStep.class.getName());

	public ImportParticipantsStep(String title)
	{
		super(title);
	}

	@Override
	protected FileDialogMode getChooserType()
	{
		return FileDialogMode.OPEN_FILE;
	}

	@Override
	protected String getDialogTitle()
	{
		return "qp.import.participants.file";
	}

	@Override
	protected String getDescription()
	{
		return null;
	}

	@Override
	protected String getFilterName()
	{
		return null;
	}

	@Override
	public ActionTask getAction()
	{
		data.setFile(getSelectedFile());
		return null;
	}
}
