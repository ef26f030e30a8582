/*
 * Lets the user choose a directory to save into and stores it in the model as the export target
 * when the step is left.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class ExportDirStep extends AbstractFileChooseStep<ExportData>
{
	protected ExportDirStep()
	{
		super(null);
	}

	@Override
	public ActionTask getAction()
	{
		data.exportDir = getSelectedFile();
		return null;
	}

	@Override
	protected FileDialogMode getChooserType()
	{
		return FileDialogMode.SAVE_DIR;
	}

	@Override
	@NonNls 
	protected String getDialogTitle()
	{
		return "export.participants.export.dir";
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
}
