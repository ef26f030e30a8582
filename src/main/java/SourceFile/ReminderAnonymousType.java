/*
 * Job type that reminds anonymous respondents to take part. Its targets are the addresses recorded
 * in the token mail log, copied into a new list. Each target becomes a ReminderMailTask2 with the
 * stored title, folderName as body, mail setting, job description and log flag. The editor,
 * PseudonymAccessPasswordSendStep, shows no recipient fields.
 */
package SourceFile;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReminderAnonymousType extends AccessPasswordJobType
{
	@Override
	public String getKey()
	{
		return "send_reminder_anonymous";
	}

	@Override
	public String getName()
	{
		return "An Teilnahme erinnern";
	}

	@Override
	public String getToolbarId()
	{
		return "tb_send_reminder_mail";
	}

	@Override
	public String getDescription()
	{
		return "Erinnert anonyme Befragte an die Teilnahme";
	}

	@Override
	public JobEditorPanel createEditorPanel()
	{
		return new PseudonymAccessPasswordSendStep();
	}

	@Override
	List<String> loadTargets(final Evaluation evaluation, final AccessPasswordSettings settings) throws SQLException
	{
		return new LinkedList<>(TokenMailLog.getEmailTokenMap(evaluation).keySet());
	}

	@Override
	MailJob createTask(@NotNull final Evaluation evaluation, @NotNull final String toAddress, @NotNull final ServerJob serverJob, @NotNull final AccessPasswordSettings settings)
	{
		return new ReminderMailTask2(evaluation, toAddress, settings.title, settings.folderName, serverJob.getMailSetting(), serverJob.describe(), settings.logEnabled);
	}

	@Override
	public String getWarning()
	{
		String message = super.getWarning();

		// The base warning comes first. Only after it is the project's mail-log permission
		// checked, since the targets come from that log.
		if (message != null)
		{
			return message;
		}

		if (!Application.getProject().isMailLogAllowed())
		{
			return "Dieser Teilbereich darf die Funktion \"%s\" nicht verwenden.".formatted(Messages.getString("areaeditor.tokenmaillogging"));
		}

		return null;
	}
}
