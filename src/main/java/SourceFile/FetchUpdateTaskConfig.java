/*
 * Editor panel for the fetch-update job. The three tabs are built by the create methods, which
 * also assign the fields; until the matching create method has run, a field is null.
 * applyJobSettings and getTitle move an UpdateRequest between the stored JSON config and the
 * panels. The mail subject maps to title, the body to folderName, the addresses to recipients and
 * the advanced checkbox to autoUnlock. Scheduling values come from the execution tab.
 */
package SourceFile;

import java.time.Instant;
import java.util.List;

public class FetchUpdateTaskConfig extends JobEditorPanel {
    private NotificationSettingsPanel notificationSettings;
    private EmailPanel emailPanel;
    private SurveyOptionsPanel surveyOptions;

    @Override
    protected void applyJobSettings(ServerJob desc) {
        String config = desc.getConfig();
        // With no stored config the mail fields keep their defaults, but the schedule, the status
        // and the mail setting are still applied.
        if (config != null) {
            UpdateRequest settings = UpdateRequest.fromJson(config);
            emailPanel.setSubject(settings.title);
            emailPanel.setBody(settings.folderName);
            emailPanel.setToAddresses(settings.recipients);
            surveyOptions.setAutoUnlockSelected(settings.autoUnlock);
        }
        notificationSettings.updateStatusFromEvent(desc);
        notificationSettings.setNextRun(desc.getNextCollect());
        notificationSettings.setRepeatInterval(desc.getInterval());
        notificationSettings.setStatusActive(desc.getState().equals(ServerJobState.ACTIVE));
        emailPanel.reloadConfigs();
        emailPanel.setMailConfig(desc.getMailSetting());
    }

    @Override
    protected String getTitle() {
        UpdateRequest result = new UpdateRequest();
        result.title = emailPanel.getSubject();
        result.folderName = emailPanel.getBody();
        result.recipients = emailPanel.getToAddresses();
        result.autoUnlock = surveyOptions.isAutoUnlockSelected();
        // Returns the UpdateRequest serialized to JSON, not a display title.
        return UpdateRequest.toJson(result);
    }

    @Override
    protected MailSetting getSchedule() {
        return emailPanel.getMailSetting();
    }

    @Override
    protected Integer getRepeatCount() {
        return notificationSettings.getRepeatInterval();
    }

    @Override
    protected Instant getStartTime() {
        return notificationSettings.getNextRun();
    }

    @Override
    protected SurveyOptionsPanel createAdvancedTab() {
        surveyOptions = new SurveyOptionsPanel();
        surveyOptions.addAutoUnlockRow();
        return surveyOptions;
    }

    @Override
    protected EmailPanel createMailTab() {
        MailSettingConfig conf = MailTemplate.updateNotice;
        emailPanel = new EmailPanel()
                .addConfiguration()
                .addRecipients()
                .setSubjectTemplate(conf, null)
                .setBodyTemplate(conf, List.of("version", "changelog"))
                .addEditorPanel(conf);
        return emailPanel;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        notificationSettings = new NotificationSettingsPanel()
                .addNextRunAndRepeatRows()
                .addStatusRow();
        return notificationSettings;
    }

    @Override
    public String getValidationError() {
        // A mail-tab error takes precedence; otherwise the next-run error is returned, or null
        // when there is none.
        if (emailPanel.getValidationError() != null) {
            return emailPanel.getValidationError();
        }
        return notificationSettings.getNextRunError();
    }
}
