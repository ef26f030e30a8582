/*
 * JobFactory for a server job that, when run, creates one ActiveJobsReportTask for each evaluation
 * from Evaluation.listArchived(false) that has passed its end date and still has active server
 * jobs. The settings come from the job's JSON configuration, read into ProblematicJobsConfig and
 * edited in ActiveJobsNotifierPanel. New jobs start active, the evaluation passed in is used as it
 * is, and log entries are rendered from the stored MailResult JSON.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Job type that reports, per expired evaluation, the scheduled jobs that are still active, so
 * that they can be stopped (see {@link ActiveJobsReportTask}).
 */
public class ActiveJobsNotifier implements JobFactory {

    @Override
    public String getKey() {
        return "report_active_jobs";
    }

    @Override
    public String getName() {
        return "Hinweis zu aktiven Aufgaben";
    }

    @Override
    public String getToolbarId() {
        return "tb_report_active_tasks";
    }

    @Override
    public String getDescription() {
        return "Verschickt Hinweise zu abgelaufenen Evaluationen, bei denen noch Aufgaben aktiv sind.";
    }

    @Override
    @NotNull
    public List<MailJob> createMails(@NotNull ServerJob job) {
        var config = ProblematicJobsConfig.fromJson(job.getConfig());
        // A missing recipient list becomes empty and a missing flag counts as false, so a partial
        // configuration still runs.
        List<String> recipients = config.recipients == null ? List.of() : config.recipients;
        boolean notifyUsers = Boolean.TRUE.equals(config.notifyUsers);
        Date now = new Date();
        List<MailJob> result = new LinkedList<>();
        // One notice per evaluation whose end date has passed and that still has active jobs;
        // each gets its own recipient list, since the notice adds the sub-area's accounts to it.
        for (Evaluation evaluation : Evaluation.listArchived(false)) {
            Date end = evaluation.getFinishDate();
            // An evaluation without an end date never gets a notice, and one whose end is exactly
            // now does not get one yet.
            if (end != null && end.before(now) && !ServerJob.getActiveJobs(evaluation).isEmpty()) {
                result.add(new ActiveJobsReportTask(evaluation, job.getMailSetting(), config.title,
                        config.folderName, new ArrayList<>(recipients), job.describe(), notifyUsers));
            }
        }
        return result;
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new ActiveJobsNotifierPanel();
    }

    @Override
    public ServerJobState getInitialState() {
        return ServerJobState.ACTIVE;
    }

    @Override
    public Evaluation resolveEvaluation(Evaluation evaluation) {
        return evaluation;
    }

    @Override
    public String describeLog(ServerJobLog log) {
        // The log result is parsed as MailResult JSON, and the text lists the event info first,
        // then the failures, then the successes.
        MailResult result = new Json().fromJson(MailResult.class, log.getResult());
        StringBuilder b = new StringBuilder();
        log.appendEventInfo(b);
        result.appendFailures(b);
        result.appendSuccesses(b);
        return b.toString();
    }
}
