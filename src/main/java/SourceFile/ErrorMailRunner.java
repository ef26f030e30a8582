/*
 * Editor panel for the error mail job, with a mail tab for configuration and recipients and an
 * execution tab for schedule and status. applyJobSettings presets the current user and a daily
 * repeat for a new job, or loads errorUsers and the schedule for an existing one. getTitle saves
 * the job and writes the recipient list back into its config JSON. Validation returns the first
 * error from the base, mail and schedule checks.
 */
package SourceFile;

import java.time.Instant;
import java.util.List;

class ErrorMailRunner extends JobEditorPanel {
    private EmailPanel emailPanel;
    private NotificationSettingsPanel notificationPanel;

    @Override
    protected void applyJobSettings(ServerJob job) {
        // A null config means a new job, so default values are used.
        if (job.getConfig() == null) {
            // Version mit Default-Werten erstellen
            if (Application.getUser() != null) {
                emailPanel.setToAddresses(List.of(Application.getUser().getEmail()));
            }
            notificationPanel.updateStatus(job.getType().getInitialState());
            notificationPanel.setRepeatInterval(RepeatInterval.DAY.getMinutes());
        } else {
            // Bestehende Konfiguration bearbeiten
            var json = job.getConfig();
            // Only the recipient list lives in the config; schedule and status come from the job
            // itself.
            var config = ErrorReportConfig.fromJson(json);

            emailPanel.setToAddresses(config.errorUsers);

            notificationPanel.updateStatusFromEvent(job);
            notificationPanel.setNextRun(job.getNextCollect());
            notificationPanel.setRepeatInterval(job.getInterval());
        }
        // Needed in both branches so the configurations exist before the job's own setting is
        // selected.
        emailPanel.reloadConfigs();
        emailPanel.setMailConfig(job.getMailSetting());
    }

    @Override
    protected String getTitle() {
        // The job is saved before its config is read and updated, and only errorUsers changes.
        ServerJob job = getJob();
        job.save();
        var config = ErrorReportConfig.fromJson(job.getConfig());
        config.errorUsers = emailPanel.getToAddresses();
        return ErrorReportConfig.toJson(config);
    }

    @Override
    public String getValidationError() {
        String infoOk = super.getValidationError();
        if (infoOk != null) {
            return infoOk;
        }
        String mailOk = emailPanel.getValidationError();
        if (mailOk != null) {
            return mailOk;
        }
        String notificationOk = notificationPanel.getNextRunError();
        if (notificationOk != null) {
            return notificationOk;
        }
        return null; // everything ok
    }

    @Override
    protected MailSetting getSchedule() {
        return emailPanel.getMailSetting();
    }

    @Override
    public Instant getStartTime() {
        return notificationPanel.getNextRun();
    }

    @Override
    protected Integer getRepeatCount() {
        return notificationPanel.getRepeatInterval();
    }

    @Override
    protected EmailPanel createMailTab() {
        emailPanel = new EmailPanel()
                .addConfiguration()
                .addRecipients();
        return emailPanel;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        notificationPanel = new NotificationSettingsPanel()
                .addNextRunAndRepeatRows()
                .addStatusRow();
        return notificationPanel;
    }
}
