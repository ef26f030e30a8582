/*
 * Job factory for the problematic jobs report: it names the job type, starts new jobs as active
 * and returns the evaluation it is given unchanged. createMails reads the job's JSON config and
 * makes one ContactReportTask per listed evaluation that has problematic jobs. describeLog turns a
 * run's stored MailResult JSON into readable text.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Job type that reports, per evaluation, the scheduled jobs that were set to problematic after
 * failing three times in a row (see {@link ContactReportTask}).
 */
public class ProblematicNotifier implements JobFactory {

    @Override
    public String getKey() {
        return "report_problematic";
    }

    @Override
    public String getName() {
        return "Problematische Aufgaben melden";
    }

    @Override
    public String getToolbarId() {
        return "tb_report_problematic_tasks";
    }

    @Override
    public String getDescription() {
        return "Verschickt Berichte über Aufgaben, die als problematisch eingestuft und deaktiviert wurden, "
                + "weil sie dreimal nacheinander Fehler in der Ausführung hatten.";
    }

    @Override
    @NotNull
    public List<MailJob> createMails(@NotNull ServerJob job) {
        var config = ProblematicJobsConfig.fromJson(job.getConfig());
        // A missing recipient list counts as empty, and notifyUsers counts only when it is
        // explicitly true.
        List<String> recipients = config.recipients == null ? List.of() : config.recipients;
        boolean notifyUsers = Boolean.TRUE.equals(config.notifyUsers);
        List<MailJob> result = new LinkedList<>();
        // One report per evaluation that has problematic jobs; each gets its own recipient list,
        // since the report adds the sub-area's accounts to it.
        for (Evaluation evaluation : Evaluation.listArchived(false)) {
            // Evaluations without problematic jobs get no mail, so the result can be an empty
            // list.
            if (!ServerJob.getProblematicJobs(evaluation).isEmpty()) {
                result.add(new ContactReportTask(evaluation, job.getMailSetting(), config.title,
                        config.folderName, new ArrayList<>(recipients), job.describe(), notifyUsers));
            }
        }
        return result;
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new ProblematicNotifierPanel();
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
        // The log result must hold MailResult JSON; the text lists the event info, then the
        // failures, then the successes.
        MailResult result = new Json().fromJson(MailResult.class, log.getResult());
        StringBuilder b = new StringBuilder();
        log.appendEventInfo(b);
        result.appendFailures(b);
        result.appendSuccesses(b);
        return b.toString();
    }
}
