/*
 * Job factory for the recurring error report. It supplies key, name, toolbar id and description,
 * creates one ErrorReportTask per run, and turns log results into readable text. Each task gets
 * the job's evaluation, mail setting, stored recipients and last collect time. New jobs start
 * inactive.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.common.Stuff;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ErrorMailTaskType implements JobFactory {

    @Override
    public String getKey() {
        return "mail_error";
    }

    @Override
    public String getName() {
        return "Fehlerbericht an Verantwortliche";
    }

    @Override
    public String getToolbarId() {
        return "tb_errormail_tasks";
    }

    @Override
    public String getDescription() {
        return "Verschickt regelmäßig Berichte über Fehler, die beim Ausführen von zeitgesteuerten Aufgaben in dieser Evaluation aufgetreten sind.";
    }

    public boolean isRecurring() {
        return true;
    }

    @Override
    @NotNull
    public List<MailJob> createMails(@NotNull ServerJob job) {
        Evaluation evaluation = job.getEvaluation();
        var config = ErrorReportConfig.fromJson(job.getConfig());
        // lastCollect limits the report to errors after the previous run; when it is null,
        // ErrorReportTask searches from the epoch.
        return List.of(new ErrorReportTask(evaluation,
                job.getMailSetting(),
                config.errorUsers,
                job.getLastCollect()));
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new ErrorMailRunner();
    }

    @Override
    public ServerJobState getInitialState() {
        return ServerJobState.NOT_ACTIVE;
    }

    @Override
    public Evaluation resolveEvaluation(Evaluation evaluation) {
        return evaluation;
    }

    @Override
    public String describeLog(ServerJobLog log) {
        // An empty or missing result is shown as the no-error text instead of being parsed as
        // JSON.
        if (Stuff.isNullOrEmpty(log.getResult())) {
            return new NoErrorResult().getNoErrorText();
        }
        MailResult result = new Json().fromJson(MailResult.class, log.getResult());
        StringBuilder b = new StringBuilder();
        // Event info is written first, then failed recipients, then successful ones.
        log.appendEventInfo(b);
        result.appendFailures(b);
        result.appendSuccesses(b);
        return b.toString();
    }
}
