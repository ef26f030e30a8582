/*
 * Action run from the test-mail dialog. It loads a job into the owner's form using the application
 * database, then deactivates it, with an indeterminate progress display.
 */
package SourceFile;

class TestMailJob extends ActionTask
{
	final TestMailType owner;

	TestMailJob(TestMailType owner)
	{
		this.owner = owner;
	}

	@Override
	public void execute()
	{
		TestMailForm form = owner.getForm();
		form.loadJob(Application.getDatabase(), MailTestType.class);
		form.deactivateJob();
	}

	@Override
	public String getName()
	{
		return "Test-E-Mail senden";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.INDETERM;
	}
}
