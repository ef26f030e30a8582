/*
 * Shows the reporter's error text, read when the runnable runs, in an error dialog with a generic
 * title.
 */
package SourceFile;

class ErrorDialogRunnable implements Runnable
{
	final ErrorReporter owner;

	ErrorDialogRunnable(ErrorReporter owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		SwingHelpers.showErrorDialog(Messages.getString("generic.er.title"), owner.error);
	}
}
