package SourceFile;

/**
 * Base for all import dialogs
 *
 **/
public abstract class ImportStepBase<T extends WizardModel>
		extends WizardDialog2<T, WizardStep<T>>
{
	/**
	 * General constructor for all importer dialogs
	 *
	 * @param description
	 * 		The dialog title
	 */
	protected ImportStepBase(String description)
	{
		super(description);
	}
}
