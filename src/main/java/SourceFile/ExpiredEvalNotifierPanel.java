/*
 * Editor for the expired-evaluations job, with a mail tab (configuration, recipients, subject and
 * body templates) and an execution tab (next run, repeat, status, months). createMailTab and
 * createExecutionTab build these panels and keep them in fields. applyJobSettings and all getters
 * use those fields, so they are null until both tabs have been created. applyJobSettings fills the
 * tabs from a job, and getTitle reads them back into the config, returned as a JSON string.
 */
package SourceFile;

import java.time.Instant;
import java.util.List;

/**
 * Editor panel for the notice on expired evaluations; the months after the end date are set in
 * the execution tab.
 */
class ExpiredEvalNotifierPanel extends JobEditorPanel {
    private EmailPanel emailPanel;
    private NotificationSettingsPanel notificationPanel;

    @Override
    protected void applyJobSettings(ServerJob job) {
        // New jobs get the current user as recipient, the required status and a daily interval.
        if (job.getConfig() == null) {
            // Without a logged-in user the recipient list is left as the panel has it.
            if (Application.getUser() != null) {
                emailPanel.setToAddresses(List.of(Application.getUser().getEmail()));
            }
            // A new job starts in its type's initial state and repeats once a day.
            notificationPanel.updateStatus(job.getType().getInitialState());
            notificationPanel.setRepeatInterval(RepeatInterval.DAY.getMinutes());
        } else {
            var config = ExpiredEvalsConfig.fromJson(job.getConfig());
            emailPanel.setToAddresses(config.recipients);
            if (config.title != null) {
                emailPanel.setSubject(config.title);
            }
            // The body text is stored in the config's folderName field.
            if (config.folderName != null) {
                emailPanel.setBody(config.folderName);
            }
            // Null keeps the panel default.
            if (config.months != null) {
                notificationPanel.setMailMonths(config.months);
            }
            // Existing jobs keep their stored status, next run and interval.
            notificationPanel.updateStatusFromEvent(job);
            notificationPanel.setNextRun(job.getNextCollect());
            notificationPanel.setRepeatInterval(job.getInterval());
        }
        // Done for both new and existing jobs: the mail configurations are reloaded first, then
        // the job's setting is selected among them.
        emailPanel.reloadConfigs();
        emailPanel.setMailConfig(job.getMailSetting());
    }

    @Override
    protected String getTitle() {
        ServerJob job = getJob();
        // The job is saved before its config is parsed. Subject, body, recipients and months are
        // then overwritten from the panels, while other config fields keep their stored values.
        job.save();
        var config = ExpiredEvalsConfig.fromJson(job.getConfig());
        config.title = emailPanel.getSubject();
        config.folderName = emailPanel.getBody();
        config.recipients = emailPanel.getToAddresses();
        config.months = notificationPanel.getMailMonths();
        // Returns the whole config as JSON, not a display title.
        return ExpiredEvalsConfig.toJson(config);
    }

    @Override
    public String getValidationError() {
        // Checks run in order and the first error found is returned; null from all three means the
        // input is valid.
        String infoOk = super.getValidationError();
        if (infoOk != null) {
            return infoOk;
        }
        String mailOk = emailPanel.getValidationError();
        if (mailOk != null) {
            return mailOk;
        }
        return notificationPanel.getNextRunError();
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
        // The repeat interval, in minutes (a day by default), is what is returned as the repeat
        // count.
        return notificationPanel.getRepeatInterval();
    }

    @Override
    protected EmailPanel createMailTab() {
        var type = MailTemplate.archiveNotice;
        // These keys must match the variables replaced in ExpiredEvalsMail.send.
        var keys = List.of("monateEval", "expiredevals");
        // The subject template offers no variables; the body offers the two keys above.
        emailPanel = new EmailPanel()
                .addConfiguration()
                .addRecipients()
                .setSubjectTemplate(type, null)
                .setBodyTemplate(type, keys)
                .addEditorPanel(type);
        return emailPanel;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        // The rows provide the next run and repeat interval, the status and the months read by
        // getMailMonths.
        notificationPanel = new NotificationSettingsPanel()
                .addNextRunAndRepeatRows()
                .addStatusRow()
                .addMailRow();
        return notificationPanel;
    }
}
