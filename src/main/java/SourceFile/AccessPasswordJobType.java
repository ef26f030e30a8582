/*
 * Job type that turns a job's stored access-password settings into mail tasks when the job runs.
 * It creates one task per loaded target that is not excluded. Subclasses decide how targets are
 * loaded and how each task is built. Results are merged by ResultMergingJobType, and log entries
 * are rendered from the stored MailResult JSON. getWarning reports a problem unless the database's
 * password mode is the global token mode.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public abstract class AccessPasswordJobType extends ResultMergingJobType
{
	@Override
	public String getToolbarId()
	{
		return "tb_send_access_passwords";
	}

	@Override
	public ServerJobState getInitialState()
	{
		return ServerJobState.ACTIVE;
	}

	@Override
	public Evaluation resolveEvaluation(Evaluation context)
	{
		return context;
	}

	public boolean isMergeable()
	{
		return true;
	}

	abstract List<String> loadTargets(Evaluation context, AccessPasswordSettings s) throws SQLException;

	abstract MailJob createTask(@NotNull Evaluation context, @NotNull String target, @NotNull ServerJob job, @NotNull AccessPasswordSettings s);

	@NotNull
	@Override
	public List<MailJob> createMails(@NotNull ServerJob job) throws SQLException
	{
		Evaluation context = job.getEvaluation();
		AccessPasswordSettings s = AccessPasswordSettings.deserialize(job.getConfig());
		List<String> recipients = loadTargets(context, s);
		// Excluded targets are removed before tasks are built, so a target whose exclusion was
		// saved gets no further mail; an empty target list gives an empty task list.
		return s.filterExcluded(recipients).stream().map(r -> createTask(context, r, job, s)).collect(Collectors.toList());
	}

	@Override
	public String describeLog(ServerJobLog report)
	{
		// The stored result is parsed as MailResult JSON and written as event info first, then
		// failures, then successes.
		MailResult mailResult = new Json().fromJson(MailResult.class, report.getResult());
		StringBuilder m = new StringBuilder();
		report.appendEventInfo(m);
		mailResult.appendFailures(m);
		mailResult.appendSuccesses(m);
		return m.toString();
	}

	/**
	 * Liefert eine Fehlermeldung, solange nicht die passende Zugangsart gewählt ist.
	 */
	@Override
	public String getWarning()
	{
		// A non-null return is the warning text shown to the user; null means the required access
		// mode is set.
		if (PasswordUtils.getPasswordMode(Application.getDatabase()) != (PracticeTokenMode.GLOBAL_TOKEN))
			return "Wählen Sie zuerst in der Perspektive Veröffentlichung, Sicht Zugang die Zugangsart \"Je ein Zugangskennwort\" aus.";
		return null;
	}
}
