/*
 * Job type that sends access passwords to anonymous respondents by overriding the base type's
 * loadTargets and createTask. Its targets are the address list stored in
 * AccessPasswordSettings.selectedAttributes. createTask turns each address into an
 * AnonymousAccessPasswordMailJob that carries the stored title, folderName as body, the job's mail
 * setting and description, and the log flag.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AccessPasswordAnonymousType extends AccessPasswordJobType
{
	@Override
	public String getKey()
	{
		return "send_access_password_anonymous";
	}

	@Override
	public String getName()
	{
		return "Zugangskennworte versenden";
	}

	@Override
	public String getDescription()
	{
		return "Versendet Zugangskennworte an anonyme Befragte";
	}

	@Override
	public JobEditorPanel createEditorPanel()
	{
		return new AccessPasswordSendStep();
	}

	@Override
	List<String> loadTargets(final Evaluation survey, final AccessPasswordSettings settings)
	{
		// Returns the stored list as it is, so a settings object without a selection yields null.
		return settings.selectedAttributes;
	}

	@Override
	MailJob createTask(@NotNull final Evaluation survey, @NotNull final String toAddress, @NotNull final ServerJob serverJob, @NotNull final AccessPasswordSettings settings)
	{
		return new AnonymousAccessPasswordMailJob(survey, toAddress, settings.title, settings.folderName, serverJob.getMailSetting(), serverJob.describe(), settings.logEnabled);
	}
}
