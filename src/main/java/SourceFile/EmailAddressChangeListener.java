/*
 * Recomputes the editor's confirmation checkbox state whenever that checkbox reports a value
 * change.
 */
package SourceFile;

class EmailAddressChangeListener implements ValueChangeListener
{
	final ConfirmationEmailQuestionEditor editor;

	EmailAddressChangeListener(ConfirmationEmailQuestionEditor editor)
	{
		this.editor = editor;
	}


	@Override
	public void valueChanged()
	{
		editor.updateConfirmEmailState();
	}

}
