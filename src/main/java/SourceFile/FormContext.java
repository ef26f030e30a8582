/*
 * Project context for a form dialog: the project is always the application database, and the
 * language is the form's current one.
 */
package SourceFile;

import de.talvano.common.Language;

class FormContext implements ProjectContext
{
	final FormDialog dialog;

	FormContext(FormDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public Evaluation getProject()
	{
		return Application.getDatabase();
	}

	@Override
	public Language getLanguage()
	{
		return dialog.form.getLanguage();
	}
}
