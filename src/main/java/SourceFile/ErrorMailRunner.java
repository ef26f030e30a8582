package SourceFile;

import java.time.Instant;
import java.util.List;

/**
 * Editor panel for the error report job.
 */
class ErrorMailRunner extends JobEditorPanel {
    private EmailPanel emailPanel;
    private NotificationSettingsPanel notificationPanel;

    @Override
    protected void applyJobSettings(ServerJob configuration) {
        // New jobs get the current user as recipient, the required status and a daily interval.
        if (configuration.getConfig() == null) {
            // Version mit Default-Werten erstellen
            if (Application.getUser() != null) {
                emailPanel.setToAddresses(List.of(Application.getUser().getEmail()));
            }
            notificationPanel.updateStatus(configuration.getType().getInitialState());
            notificationPanel.setRepeatInterval(RepeatInterval.DAY.getMinutes());
        } else {
            // Bestehende Konfiguration bearbeiten
            var json = configuration.getConfig();
            var config = ErrorReportConfig.fromJson(json);

            emailPanel.setToAddresses(config.errorUsers);

            // Existing jobs take status, next run and interval from the stored job.
            notificationPanel.updateStatusFromEvent(configuration);
            notificationPanel.setNextRun(configuration.getNextCollect());
            notificationPanel.setRepeatInterval(configuration.getInterval());
        }
        // Mail configs are reloaded after either branch so the job's mail setting can be selected.
        emailPanel.reloadConfigs();
        emailPanel.setMailConfig(configuration.getMailSetting());
    }

    @Override
    protected String getTitle() {
        ServerJob configuration = getJob();
        configuration.save();
        var config = ErrorReportConfig.fromJson(configuration.getConfig());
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
