/*
 * Defines the schedulable return-rate report job and turns its ResponseRateSettings into exactly
 * one ResponseRateMailJob per run. describeLog renders a stored mail result as text, with the
 * event info first, then failures and successes.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class ResponseRateTask implements JobFactory {
    @Override
    public String getKey() {
        return "qp_response_rate";
    }

    @Override
    public String getName() {
        return "Rücklauf melden";
    }

    @Override
    public boolean supportsSchedule() {
        return true;
    }

    @Override
    public String getToolbarId() {
        return "tb_returnmail_to_person_responsible";
    }

    @Override
    public String getDescription() {
        return "Verschickt E-Mails mit Rücklauf-Berichten";
    }

    @Override
    public @NotNull List<MailJob> createMails(@NotNull ServerJob job) {
        Evaluation evaluation = job.getEvaluation();

        ResponseRateSettings config = ResponseRateSettings.fromJson(job.getConfig());

        // Each selected survey id is loaded from the database, in the stored order.
        List<Course> surveys = StreamEx.of(config.surveyIds).map(Course::loadFromDB2).toList();

        // The stored title becomes the subject, folderName the body, extraRecipients the Cc list
        // and reportType the per-survey template. job.describe() is the value passed to
        // formatAddress.
        return List.of(new ResponseRateMailJob(evaluation, job.getMailSetting(),
                config.title, config.folderName, config.extraRecipients, config.mailAddresses,
                config.reportType, surveys, config.sortOrder, job.describe()));
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new ResponseRatePanel();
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
    public String describeLog(ServerJobLog report) {
        Json json = new Json();
        MailResult information = json.fromJson(MailResult.class, report.getResult());

        StringBuilder b = new StringBuilder();
        report.appendEventInfo(b);
        information.appendFailures(b);
        information.appendSuccesses(b);
        return b.toString();
    }

}
