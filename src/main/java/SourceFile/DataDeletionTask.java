/*
 * Describes the reminder-then-delete job type and turns its stored DeleteTaskSettings into at most
 * one DataDeletionJob per collect. createMails decides from the reminder and deletion times
 * whether anything is due. The job it builds writes its progress back, so the next collect follows
 * the deletion time. describeLog renders a stored mail result as text.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DataDeletionTask implements JobFactory {

    @Override
    public String getKey() {
        return "delete_qp_unnecessary_data";
    }

    @Override
    public String getName() {
        return "Daten löschen mit vorheriger Erinnerung";
    }

    @Override
    public String getToolbarId() {
        return "tb_clear_redundant_data";
    }

    @Override
    public String getDescription() {
        return "Sensible Daten (z.B. personenbezogene Daten) werden zu einem bestimmten Zeitpunkt aus der Datenbank gelöscht. Darüber wird per E-Mail informiert. Einige Tage vorher wird an die bevorstehende Löschung auch per E-Mail erinnert.";
    }

    public boolean isRepeatable() {
        return false;
    }

    @Override
    public @NotNull List<MailJob> createMails(@NotNull ServerJob job) {
        DeleteTaskSettings config = DeleteTaskSettings.fromJson(job.getConfig());
        Evaluation evaluation = job.getEvaluation();

        DeletionScope scope = DeletionScope.fromCode(config.scopeId);
        Instant deletionTime = Instant.ofEpochMilli(config.deleteTime);
        // Example: reminderDays 14 puts the reminder exactly 14 times 24 hours before the deletion
        // instant.
        Instant reminderTime = deletionTime.minus(Duration.ofDays(config.reminderDays));

        // Due once the pending reminder date or the deletion date has passed
        if ((!config.reminderDisabled && Instant.now().isAfter(reminderTime)) || Instant.now().isAfter(deletionTime)) {
            // reminderDisabled is passed as the job's reminderSent, so a switched-off or already
            // sent reminder leads straight to the deletion step.
            return List.of(new DataDeletionJob(evaluation, deletionTime, config.reminderDays, config.reminderDisabled, scope, config.emails, job.getMailSetting(), job.describe()));
        }

        // Nothing is due yet, and the result is an empty list, not null.
        return List.of();
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new ReminderDeletionPanel();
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
        // The log result holds the JSON form of a MailResult. The text lists the event info first,
        // then failures, then successes.
        MailResult information = json.fromJson(MailResult.class, report.getResult());

        StringBuilder b = new StringBuilder();
        report.appendEventInfo(b);
        information.appendFailures(b);
        information.appendSuccesses(b);
        return b.toString();
    }

    @Override
    public Instant computeNextCollect(@NotNull ServerJob definition) {
        // A PROBLEMATIC job gets no next collect time; any other state keeps the stored time,
        // which DataDeletionJob.saveSettings maintains.
        if (!definition.getState().equals(ServerJobState.PROBLEMATIC)) {
            return definition.getNextCollect();
        } else {
            return null;
        }
    }

    public boolean hasOwnSchedule() {
        return true;
    }

}
