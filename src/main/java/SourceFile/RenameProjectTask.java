/*
 * Saves the text of the dialog's name field as the project name when executed, so the value is
 * read at run time rather than when the task is created.
 */
package SourceFile;

class RenameProjectTask extends ActionTask
{
	final RenameProjectDialog dialog;
	
	RenameProjectTask(RenameProjectDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void execute()
	{
		String name = dialog.nameField.getText();
		Evaluation project = Application.getDatabase();
		project.setName(name);
		project.save();
	}

	@Override
	public String getName()
	{
		return dialog.getActionText();
	}

	@Override
  public DuplexMode progressDialogLevel()
  {
    return DuplexMode.DELAYED;
  }
}
