/*
 * Sends a stored subject and body as an access-password mail for one target. Each send call builds
 * a new AccessPasswordMailTask and configures it. A subclass then wraps that mailer in the
 * ActionTask that runs it. Afterwards the mail setting is marked successful if no recipient
 * failed, and the mailer is returned as a MailResult. saveSettings adds this task's accessName to
 * the excluded entries of the job's stored settings, so later runs can filter that target out.
 */
package SourceFile;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("FieldCanBeLocal")
public abstract class AbstractMailTask implements MailJob
{
	protected final Evaluation context;

	protected final String accessName;

	private final String subject;

	private final String body;

	private final MailSetting mailConfig;

	private final String recipients;

	private final boolean logEnabled;

	AbstractMailTask(Evaluation context, String accessName, String subject, String body, MailSetting config, String recipients, boolean enableLog)
	{
		this.context = context;
		this.accessName = accessName;
		this.subject = subject;
		this.body = body;
		mailConfig = config;
		this.recipients = recipients;
		logEnabled = enableLog;
	}

	@Nullable
	@Override
	public Integer getId()
	{
		return null;
	}

	@Override
	public MailJobResult send(ProgressReporter2 progressListener) throws ImportException, DataException, SQLException
	{
		// A new mailer is built on every call, so subject, body, logging flag and listener never
		// carry over from an earlier send.
		var mailer = new AccessPasswordMailTask(context, mailConfig, recipients, progressListener);
		mailer.setSubject(subject);
		mailer.setBody(body);
		// Logging is on only if this task allows it and the evaluation's area logs token mails.
		mailer.setRecordSent(logEnabled && context.getOwner().isLogEnabled());
		mailer.setProgressListener(progressListener.getProgressListener());

		// The failure check below reads the mailer's state after this call has returned.
		createExecutable(mailer).execute();

		// The mail setting is marked successful only when no recipients have failed.
		if (!mailer.hasFailedRecipients())
			mailConfig.markSuccessful();
		return new MailResult(mailer);
	}

	/**
	 * Receives the mailer already carrying subject, body, logging flag and progress listener; the
	 * returned task is executed right away by send.
	 */
	protected abstract ActionTask createExecutable(@NotNull AccessPasswordMailTask mailTask) throws ImportException, SQLException;

	@Override
	public void saveSettings(ServerJob job)
	{
		// Read-modify-write of the whole config string: the name is added as excluded, the
		// settings are serialized back, and the job is persisted so the exclusion outlasts this
		// run.
		var settings = AccessPasswordSettings.deserialize(job.getConfig());
		settings.addExcluded(accessName);
		job.setConfig(AccessPasswordSettings.serialize(settings));
		job.persist();
	}
}
