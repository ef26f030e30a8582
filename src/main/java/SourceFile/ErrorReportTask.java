/*
 * Sends one mail listing the scheduled-job errors logged for an evaluation since the last run.
 * send first counts the errors and returns NoErrorResult without sending anything when there are
 * none. Otherwise it builds a body with a count sentence and, for up to 500 errors, each error's
 * job type, time and message. The mail goes to the configured addresses with an empty CC list.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Date;
import java.time.Instant;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ErrorReportTask implements MailJob {
    private MailSetting mailSetting;
    private Evaluation evaluation;
    private List<String> addresses;
    @Nullable
    private Instant lastRun;

    ErrorReportTask(Evaluation evaluation, MailSetting mailSetting, List<String>  addresses, @Nullable Instant lastRun) {
        this.mailSetting = mailSetting;
        this.evaluation = evaluation;
        this.addresses = addresses;
        this.lastRun = lastRun;
    }

    @Override
    @Nullable
    public Integer getId() {
        return null;
    }

    @Override
    public MailJobResult send(ProgressReporter2 progressReporter) throws DataException {
        // lastRun is passed as given; findErrorLogs below turns a null into the epoch.
        int errorCount = ServerJobLog.countErrors(evaluation, lastRun);
        if (errorCount == 0) {
            return new NoErrorResult();
        }

        var job = new CancelableMailSendJob(mailSetting, progressReporter);
        job.setCcs(Collections.emptyList());
        job.setRecipients(addresses);
        job.setProgressListener(progressReporter.getProgressListener());
        job.setSubject("Fehlerbericht für Aufgaben in der Evaluation: \"" + evaluation.getTitle() + "\".");

        StringBuilder text = new StringBuilder();

        // The verb depends on the count: 1 gives 'Es ist … 1 Fehler', while 3 gives 'Es sind … 3
        // Fehler'.
        String verb = errorCount == 1 ? "ist" : "sind";

        // With a last run, the sentence also names its time in the shared date-time format.
        if (lastRun != null) {
            text.append("Es %s seit %s %d Fehler aufgetreten:"
                                .formatted(verb, Stuff.getDateTimeFormat().format(Date.from(lastRun)), errorCount));
        } else {
            text.append("Es %s %d Fehler aufgetreten:".formatted(verb, errorCount));
        }

        text.append("\n\n");
        // Above 500 errors the mail only points to the log book: 501 errors give no details, while
        // 500 are still listed one by one.
        if (errorCount > 500) {
            text.append("Es wurden zu viele Fehler gefunden, um diese per E-Mail zu verschicken.\n");
            text.append("Bitte benutzen Sie das Logbuch um diese Fehler zu untersuchen.\n\n");
        } else {
            var errors = findErrorLogs(evaluation, lastRun);
            for (ServerJobLog error : errors) {
                text.append("Aufgabe: ");
                // Each log entry's job is loaded to print its type name, which is one lookup per
                // error.
                var serverJob = ServerJob.loadFromDB2(error.getJobId());
                text.append(serverJob.getType().getName());
                text.append("\n");
                text.append("Zeitpunkt: ");
                text.append(Stuff.getDateTimeFormat().format(Date.from(error.getExecuted())));
                text.append("\n");
                text.append("Fehlermeldung:");
                text.append("\n");
                text.append(error.getMessage());
                text.append("\n\n");
            }
        }

        job.setBody(text.toString());

        job.execute();
        // The mail setting is marked successful only when the job still has recipients after
        // execution.
        if(job.hasRecipients()) {
            mailSetting.markSuccessful();
        }
        return new MailResult(job);
    }

    /**
     * Finds ERROR and INTERNAL_ERROR logs from lastRun (or from the epoch when it is null) up to
     * now.
     */
    private static List<ServerJobLog> findErrorLogs(Evaluation evaluation, @Nullable Instant lastRun) {
        return ServerJobLog
                .findLogs(evaluation,
                        null,
                        lastRun == null ? Instant.ofEpochMilli(0L) : lastRun,
                        Instant.now(),
                        null,
                        JobState.ERROR,
                        JobState.INTERNAL_ERROR);
    }
}
