/*
 * Push-reminder dialog for one selected Course, handing the typed message and the course to a
 * PushToWaveTask. Validation requires a course and a configured Firebase key.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

public class RemindLaggardDialog extends AbstractSendMessageDialog
{
	@Nullable public String validateRecipient(Course course)
	{
		if (course == null)
			return "Es ist keine" + Course.getTermName() + "ausgewählt.";
		return super.check(course);
	}

	@Override
	public ActionTask getAction()
	{
		// value holds the Course that check validated.
		return new PushToWaveTask(messageField.getText(), (Course) value);
	}

	@Override public String getTitle()
	{
		return "Säumige erinnern";
	}

	@Override
	public String getImageIconName()
	{
		return "tb_send_reminder_mail";
	}

	@Nullable @Override public String check(Object selection)
	{
		return validateRecipient((Course)selection);
	}
}
