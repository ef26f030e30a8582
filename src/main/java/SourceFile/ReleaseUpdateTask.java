/*
 * Defines a scheduled job type that releases an update. releaseUpdate reuses or creates the job of
 * this type that has no evaluation, stores the version in its config and sets the release time as
 * its next collect time. When the job runs, createMails reads the version back from that config
 * and returns a single UpdateReleaseJob. describeLog turns a stored log result back into readable
 * text.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.common.Stuff;

import java.sql.Date;
import java.time.Instant;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReleaseUpdateTask implements JobFactory {


	/**
	 * @return Der eindeutige Key der Aufgabenklasse.
	 */
	public static String key() {
		return "schedule_update";
}

@Override
public String getKey() {
	return key();
}

@Override
public String getName() {
	return "Update einspielen";
}

@Override
public String getDescription() {
	return "Gibt ein Update frei.";
}

@Override
public String getToolbarId() {
	// Same icon as the job that fetches updates (FetchUpdateAction).
	return "tb_download";
}

@NotNull
@Override
public List<MailJob> createMails(@NotNull ServerJob job) {
	// The version is read from the config that releaseUpdate wrote with ValueSettings.toConfig.
	ValueSettings settings = ValueSettings.fromConfig(job.getConfig());
	MailJob mailer = new UpdateReleaseJob(settings.version);
	return List.of(mailer);
}

@Override
public JobEditorPanel createEditorPanel() {
	return null;
}

@Override
public ServerJobState getInitialState() {
	return ServerJobState.ACTIVE;
}

@Override
public Evaluation resolveEvaluation(Evaluation e) {
	return Evaluation.noEvaluation();
}

@Override
public String describeLog(ServerJobLog log) {
	// The log result must be JSON in the shape of UpdatePayload, as its getMessage produces; only
	// the text field is returned.
	return new Json().fromJson(UpdatePayload.class, log.getResult()).getText();
}

public static void releaseUpdate(String version, Instant releaseTime, String userName )
{
	ValueSettings s = new ValueSettings();
	s.version = version;
	List<ServerJob> jobs = ServerJob.getJobsOfType(Evaluation.noEvaluation(), ReleaseUpdateTask.class );
	ServerJob job;
	if (jobs.isEmpty()) {
		job = ServerJob.create(Evaluation.noEvaluation(), ReleaseUpdateTask.class);
	}
	else {
		// If several jobs of this type exist, only the first one is reconfigured and the others
		// are left unchanged.
		job = jobs.get(0); // nimm den ersten Job
	}
	job.save();
	job.setConfig( ValueSettings.toConfig( s ));
	job.setNextCollectTime(releaseTime);
	job.setNote( "Update freigegeben durch " + userName + " am " + Stuff.formatDate(Date.from(Instant.now())));
	job.persist();

}

}
