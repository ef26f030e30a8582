/*
 * Server job type that, on each run, lists the evaluations that are not archived and ended before
 * a cut-off. createMails reads the job's JSON config, computes the cut-off from the configured
 * months, filters the evaluations, and hands them with the mail settings to a single
 * ExpiredEvalsMail. The editor panel writes that config. describeLog turns the stored result of a
 * run back into readable text.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.Date;
import java.util.List;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.time.DateUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Job type that reports the evaluations that are not archived although their end date lies at
 * least the configured number of months back (see {@link ExpiredEvalsMail}).
 */
public class ExpiredEvalNotifier implements JobFactory {

    @Override
    public String getKey() {
        return "report_expired_evals";
    }

    @Override
    public String getName() {
        return "Archivierungshinweis";
    }

    @Override
    public String getToolbarId() {
        return "tb_report_expired_evals";
    }

    @Override
    public String getDescription() {
        return "Verschickt Hinweise zu nicht-archivierten Evaluationen, deren Enddatum seit einer einstellbaren Zahl von Monaten überschritten ist.";
    }

    @Override
    @NotNull
    public List<MailJob> createMails(@NotNull ServerJob job) {
        var config = ExpiredEvalsConfig.fromJson(job.getConfig());
        // A missing recipient list becomes an empty one, so the mail never receives null.
        List<String> recipients = config.recipients == null ? List.of() : config.recipients;
        // Null means zero months: every evaluation whose end date has passed is listed.
        int months = config.months == null ? 0 : config.months;
        // Example: with months 3 the limit is three months before now. An evaluation that ended
        // four months ago is listed; one that ended two months ago is not.
        Date limit = DateUtils.addMonths(new Date(), -months);
        // Only evaluations that have an end date can be listed; those without one are never
        // reported.
        List<Evaluation> expired = StreamEx.of(Evaluation.listArchived(false))
                .filter(evaluation -> evaluation.getFinishDate() != null && evaluation.getFinishDate().before(limit))
                .toList();
        // With nothing expired the run sends no mail at all, rather than an empty notice.
        if (expired.isEmpty()) {
            return List.of();
        }
        // Subject and body come from title and folderName. The job's description is passed as
        // sender, and the months are passed so the body can show them.
        return List.of(new ExpiredEvalsMail(expired, job.getMailSetting(), config.title, config.folderName,
                recipients, job.describe(), months));
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new ExpiredEvalNotifierPanel();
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
        // The log's result is parsed as a JSON MailResult. The text then shows the event info
        // first, then failures, then successes.
        MailResult result = new Json().fromJson(MailResult.class, log.getResult());
        StringBuilder b = new StringBuilder();
        log.appendEventInfo(b);
        result.appendFailures(b);
        result.appendSuccesses(b);
        return b.toString();
    }
}
