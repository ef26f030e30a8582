package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.common.Stuff;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Job type that mails the errors of the evaluation's scheduled jobs since the last run.
 */
public class ErrorMailTaskType implements JobFactory {

    @Override
    public String getTypeKey() {
        return "mail_error";
    }

    @Override
    public String getTitle() {
        return "Fehlerbericht an Verantwortliche";
    }

    @Override
    public String getTableName() {
        return "tb_errormail_tasks";
    }

    @Override
    public String getDescription() {
        return "Verschickt regelmäßig Berichte über Fehler, die beim Ausführen von zeitgesteuerten Aufgaben in dieser Evaluation aufgetreten sind.";
    }

    @Override
    public boolean isRecurring() {
        return true;
    }

    @Override
    @NotNull
    public List<MailJob> createItems(@NotNull ServerJob configuration) {
        Evaluation evaluation = configuration.getEvaluation();
        var config = ErrorReportConfig.fromJson(configuration.getConfig());
        // The last collect time bounds the error search, so each run reports only new errors.
        return List.of(new ErrorReportTask(evaluation,
                configuration.getMailSetting(),
                config.errorUsers,
                configuration.getLastCollect()));
    }

    @Override
    public JobEditorPanel createRunner() {
        return new ErrorMailRunner();
    }

    @Override
    public ServerJobState getRequiredStatus() {
        // New error report jobs start inactive.
        return ServerJobState.NOT_ACTIVE;
    }

    @Override
    public Evaluation withEvaluation(Evaluation evaluation) {
        return evaluation;
    }

    @Override
    public String formatLog(ServerJobLog log) {
        // An empty result comes from NoErrorResult, since no mail was sent.
        if (Stuff.isNullOrEmpty(log.getResult())) {
            return new NoErrorResult().getNoErrorText();
        }
        MailResult result = new Json().fromJson(MailResult.class, log.getResult());
        StringBuilder b = new StringBuilder();
        log.appendEventInfo(b);
        result.appendFailures(b);
        result.appendSuccesses(b);
        return b.toString();
    }
}
