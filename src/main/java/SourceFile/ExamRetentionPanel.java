/*
 * Editor for the exam deletion job, with a mail tab (filterPanel) and an execution tab
 * (timingPanel). applyJobSettings copies the stored RetentionConfig and the job's state into the
 * tabs, and getTitle builds the new config JSON from the mail tab. The repeat interval is fixed at
 * one day. Both tabs are created by createMailTab and createExecutionTab, and the two fields stay
 * null until then, so those methods must run before the apply and read methods.
 */
package SourceFile;

import java.time.Instant;
import java.util.List;

public class ExamRetentionPanel extends JobEditorPanel {

    private EmailPanel filterPanel;
    private NotificationSettingsPanel timingPanel;

    @Override
    protected void applyJobSettings(ServerJob serverJob) {
        // A job without a config keeps the template defaults in the mail tab, but its status, next
        // run and mail account are still loaded.
        String json = serverJob.getConfig();
        if (json != null) {
            RetentionConfig reportSetting = RetentionConfig.parse(json);
            this.filterPanel.setCcAddresses(reportSetting.extraRecipients);
            this.filterPanel.setSubject(reportSetting.title);
            this.filterPanel.setBody(reportSetting.folderName);
        }
        timingPanel.updateStatusFromEvent(serverJob);
        timingPanel.setNextRun(serverJob.getNextCollect());
        timingPanel.setStatusActive(serverJob.getState().equals(ServerJobState.ACTIVE));
        filterPanel.reloadConfigs();
        filterPanel.setMailConfig(serverJob.getMailSetting());
    }

    @Override
    protected Integer getRepeatCount() {
        // The repeat is not editable here, and the execution tab shows only a fixed daily label.
        return RepeatInterval.DAY.getMinutes();
    }

    @Override
    protected Instant getStartTime() {
        return timingPanel.getNextRun();
    }

    /**
     * Returns the serialized config, not a title: the stored config is parsed, and the mail tab's
     * subject, body and CC list overwrite title, folderName and extraRecipients, while every other
     * field keeps its stored value.
     */
    @Override
    protected String getTitle() {
        ServerJob job = getJob();
        job.save();
        RetentionConfig reportSetting = RetentionConfig.parse(job.getConfig());
        reportSetting.title = this.filterPanel.getSubject();
        reportSetting.folderName = this.filterPanel.getBody();
        reportSetting.extraRecipients = this.filterPanel.getCcAddresses();
        return RetentionConfig.serialize(reportSetting);
    }

    @Override
    public String getValidationError() {
        // Checks run in order and the first error found is returned: the base panel, then the mail
        // tab, then the next-run time.
        String error = super.getValidationError();
        if (error != null) return error;
        if (filterPanel.getValidationError() != null) return filterPanel.getValidationError();
        if (timingPanel.getNextRunError() != null) return timingPanel.getNextRunError();
        return null;
    }

    @Override
    protected MailSetting getSchedule() {
        return filterPanel.getMailSetting();
    }

    @Override
    protected EmailPanel createMailTab() {
        MailSettingConfig settingsTemplate = MailTemplate.deletedExamNotice;
        this.filterPanel = new EmailPanel().addConfiguration().addCcRecipients().setSubjectTemplate(settingsTemplate, null).
                setBodyTemplate(settingsTemplate, List.of("examtitle")).addEditorPanel(settingsTemplate);
        return this.filterPanel;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        timingPanel = new NotificationSettingsPanel().addNextRunRow().addRepeatRow("t\u00e4glich").addStatusRow();
        return timingPanel;
    }
}
