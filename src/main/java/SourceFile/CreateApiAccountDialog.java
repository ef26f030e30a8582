/*
 * Dialog for creating an API account, using ApiAccountSettings in create mode.
 */
package SourceFile;

class CreateApiAccountDialog extends ResultLoginDialogBase
{
	public CreateApiAccountDialog()
	{
		super("Neues API-Konto anlegen", new ApiAccountSettings(true));
	}
}
