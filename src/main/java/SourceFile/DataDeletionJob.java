/*
 * Runs one step of a scheduled data deletion for a project. The first step mails a reminder that
 * lists what will be deleted. A later step, once the deletion time has passed, deletes the data of
 * the chosen DeletionScope and mails a success or failure notice. send picks the step from
 * reminderSent and the clock. saveSettings must be called afterwards to write the new state back
 * into the ServerJob: after a reminder it sets the next collect time to the deletion time, and
 * once the deletion mail has gone out it clears that time.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DataDeletionJob implements MailJob {

    private final Evaluation project;
    private final List<String> emails;
    private final Instant deleteTime;
    /**
     * Set only when the deletion-step mail was sent successfully; saveSettings reads it to end the
     * schedule.
     */
    private boolean deleted = false;
    private final Integer reminderDays;
    /**
     * Starts from the stored reminderDisabled flag, so a switched-off reminder counts as already
     * sent and the first run goes straight to the deletion check.
     */
    private boolean reminderSent;
    private final MailSetting configuration;

    private final String sender;

    private final DeletionScope scope;


    DataDeletionJob(Evaluation project, Instant deleteTime, Integer reminderDays, boolean reminderSent, DeletionScope scope, List<String> emails, MailSetting configuration, String sender) {
        this.project = project;
        this.deleteTime = deleteTime;
        this.reminderDays = reminderDays;
        this.reminderSent = reminderSent;
        this.scope = scope;
        this.emails = emails;
        this.configuration = configuration;
        this.sender = sender;
    }

    @Override
    public @Nullable Integer getId() {
        return null;
    }

    /**
     * While the reminder is pending, this sends only the reminder, even if the deletion time has
     * also passed, so the deletion happens on a later run. It returns null when the reminder is
     * done but the deletion is not yet due.
     */
    @Override
    public MailJobResult send(ProgressReporter2 progressListener) throws DataException {

        // First run: only send the reminder about the upcoming deletion
        if (!reminderSent) {

            CancelableMailSendJob job = new CancelableMailSendJob(configuration, progressListener);
            job.formatAddress(sender);
            job.addRecipients(emails.toArray(new String[0]));
            job.setProgressListener(progressListener.getProgressListener());

            String title = String.format("Daten im Projekt %s werden gelöscht", project.getName());
            // Singular only for exactly one day: reminderDays 1 gives "in 1 Tag", and 3 gives "in
            // 3 Tagen".
            String unit = reminderDays == 1 ? "Tag" : "Tagen";
            String content = String.format("Im Projekt %s werden in %d %s folgende Daten gelöscht:\n\n%s", project.getName(), reminderDays, unit, scope.getDescription());

            job.setSubject(title);
            job.setBody(content);
            job.execute();

            // reminderSent only becomes true on a successful send, so a failed reminder leaves
            // this branch active for the next run.
            if (job.wasSuccessful()) {
                configuration.markSuccessful();
                reminderSent = true;
            }

            return new MailResult(job);
        }

        if (isDeletionDue()) {
            CancelableMailSendJob job = new CancelableMailSendJob(configuration, progressListener);
            job.formatAddress(sender);
            job.addRecipients(emails.toArray(new String[0]));
            job.setProgressListener(progressListener.getProgressListener());

            try {
                deleteByScope();
                job.setSubject(successTitle());
                job.setBody(successMessage());
            } catch (DataException ex) {
                job.setSubject(failureTitle());
                job.setBody(failureMessage());
                throw new DataException(ex);
            } finally {
                // The notice is sent in both outcomes. deleted follows the mail, not the deletion,
                // so it becomes true whenever this mail goes out, including the failure notice.
                job.execute();
                if (job.wasSuccessful()) {
                    configuration.markSuccessful();
                    deleted = true;
                }
            }

            return new MailResult(job);
        }

        return null;
    }

    /**
     * There is a case for each of the four DeletionScope constants, and the switch has no default.
     */
    private void deleteByScope() throws DataException {
        switch (scope) {
            case PARTICIPANT_DATA -> deleteParticipantData();
            case IMAGE_COMMENTS -> deleteImageComments();
            case RAW_DATA -> deleteRawData();
            case ALL -> deleteAll();
        }
    }

    private void deleteParticipantData() {
        // Participants are kept and only their data is reset; the Participant cache is cleared
        // once, after all resets.
        Participant.getAll(project).forEach(Participant::resetData);
        Participant.clearCache();
    }

    private void deleteImageComments() throws DataException {
        try {
            ImageComment.deleteForEvaluation(project);
        } catch (SQLException e) {
            throw new DataException(e);
        }
    }

    /**
     * The connection is released in finally, together with the caught error or null. The error is
     * rethrown only after that release, so the connection is handed back on both paths.
     */
    private void deleteRawData() throws DataException {
        Connection conn = null;
        SQLException error = null;
        Database db = Initializer.getDbmsConfig();
        try {
            conn = db.getConnection(getClass());
            VoteRepository.deleteSurveyData(conn, project);
        } catch (SQLException e) {
            error = e;
        } finally {
            db.releaseConnection(conn, error);
        }

        if (error != null) {
            throw new DataException(error);
        }
    }

    /**
     * Survey data is deleted first, and each participant is deleted afterwards; if the raw
     * deletion throws, no participant is deleted.
     */
    private void deleteAll() throws DataException {
        deleteRawData();
        Participant.getAll(project).forEach(Participant::delete);
    }

    private boolean isDeletionDue() {
        // The check is strictly after, so at exactly deleteTime the deletion is not yet due.
        return Instant.now().isAfter(deleteTime);
    }

    private String successTitle() {
        return String.format("Daten im Projekt %s wurden erfolgreich gelöscht", project.getName());
    }

    private String successMessage() {
        return String.format("Im Projekt %s wurden folgende Daten erfolgreich gelöscht:\n\n%s", project.getName(), scope.getDescription());
    }

    private String failureTitle() {
        return String.format("Fehler beim Löschen im Projekt %s", project.getName());
    }

    private String failureMessage() {
        return String.format("Beim Löschen im Projekt %s ist ein Fehler aufgetreten und folgende Daten wurden nicht gelöscht:\n\n%s", project.getName(), scope.getDescription());
    }

    @Override
    public void saveSettings(ServerJob job) {

        DeleteTaskSettings task = DeleteTaskSettings.fromJson(job.getConfig());
        // Writing reminderSent into reminderDisabled makes the next createMails treat the reminder
        // as done and go to the deletion check.
        task.reminderDisabled = reminderSent;

        job.save();
        job.setConfig(DeleteTaskSettings.toJson(task));

        // A null next collect time ends the schedule. After a reminder, the next run is the
        // deletion time. Otherwise the stored time is left unchanged.
        if (deleted) {
            job.setNextCollectTime((Instant) null);
        } else if (reminderSent) {
            job.setNextCollectTime(deleteTime);
        }

        job.persist();

    }
}
