/*
 * Editor panel for the online-timing mail job, with three options: all courses at the scheduled
 * time; per course, a number of days after the online evaluation starts; or per course, once its
 * end is closer than a number of days. applyJobSettings maps the stored offsets back to these
 * options. getTitle writes the trigger into startOffset or endOffset according to the option and
 * returns the config JSON. Choosing either per-course option hides the repeat row and makes
 * getRepeatCount return the MINUTE interval.
 */
package SourceFile;

import java.time.Instant;
import java.util.List;

/**
 * Configuration step for the online timing mail job.
 */
class OnlineTimingStep extends JobEditorPanel {

    private EmailPanel emailPanel;
    private NotificationSettingsPanel timingPanel;
    private SurveyOptionsPanel recipientPanel;

    @Override
    protected void applyJobSettings(final ServerJob job) {
        // Stays true when there is no config or neither offset is stored, which selects the
        // all-courses option.
        boolean noOffset = true;
        OnlineTimingData data = null;
        if (job.getConfig() != null) {
            data = OnlineTimingData.fromJson(job.getConfig());
            this.emailPanel.setSubject(data.title);
            this.emailPanel.setBody(data.folderName);
            this.emailPanel.setCcAddresses(data.extraRecipients);
            // The start offset wins when both are stored, because the trigger row shows a single
            // value.
            Long time = data.startOffset;
            if (time == null) {
                time = data.endOffset;
            }
            noOffset = time == null;
            this.timingPanel.setTrigger(time);
            // Refreshes the count before the items are set; getCourses loads each stored course
            // id.
            this.recipientPanel.refreshBlacklistCount();
            this.recipientPanel.setBlacklistItems(data.getCourses());
        }
        this.timingPanel.setNextRun(job.getNextRun());
        this.timingPanel.setRepeatInterval(job.getRepeatInterval());
        this.timingPanel.updateStatusFromEvent(job);
        // The data null checks cover a job without a config, where noOffset is already true.
        this.timingPanel.setRecipientBSelected(!noOffset && data != null && data.startOffset != null);
        this.timingPanel.setRecipientCSelected(!noOffset && data != null && data.endOffset != null);
        this.timingPanel.setRecipientASelected(noOffset);
        this.emailPanel.reloadConfigs();
        this.emailPanel.setMailConfig(job.getMailSetting());
    }

    @Override
    protected String getTitle() {
        final ServerJob job = this.getJob();
        job.save();
        final OnlineTimingData data = OnlineTimingData.fromJson(job.getConfig());
        data.title = this.emailPanel.getSubject();
        data.folderName = this.emailPanel.getBody();
        data.extraRecipients = this.emailPanel.getCcAddresses();
        data.setCourses(this.recipientPanel.getBlacklistItems());
        // Only the offset of the selected option gets the trigger value and the other is cleared;
        // with all courses, both become null and hasOffset is false.
        data.setStartOffset(this.timingPanel.isRecipientBSelected() ? this.timingPanel.getTrigger() : null);
        data.setEndOffset(this.timingPanel.isRecipientCSelected() ? this.timingPanel.getTrigger() : null);
        return OnlineTimingData.toJson(data);
    }

    @Override
    public String getValidationError() {
        final String s = super.getValidationError();
        if (s != null) {
            return s;
        }
        if (this.emailPanel.getValidationError() != null) {
            return this.emailPanel.getValidationError();
        }
        if (this.timingPanel.getNextRunError() != null) {
            return this.timingPanel.getNextRunError();
        }
        return null;
    }

    @Override
    protected MailSetting getSchedule() {
        return this.emailPanel.getMailConfig();
    }

    /**
     * Per-course options repeat at the MINUTE interval, whatever the hidden repeat row shows;
     * otherwise the chosen interval is used.
     */
    @Override
    protected Integer getRepeatCount() {
        if (this.timingPanel.isRecipientBSelected() || this.timingPanel.isRecipientCSelected()) {
            return RepeatInterval.MINUTE.getMinutes();
        }
        return this.timingPanel.getRepeatInterval();
    }

    @Override
    public Instant getStartTime() {
        return this.timingPanel.getNextRun();
    }

    @Override
    protected EmailPanel createMailTab() {
        // Uses the under-evaluated notice template and passes the recipient roles to both the
        // subject and the body template.
        MailSettingConfig config = MailTemplate.underEvaluatedNotice;
        List<String> roles = getRecipientRoles();
        this.emailPanel = new EmailPanel()
            .addConfiguration()
            .addCcRecipients()
            .setSubjectTemplate(config, roles)
            .setBodyTemplate(config, roles)
            .addEditorPanel(config);
        return this.emailPanel;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        this.timingPanel = new NotificationSettingsPanel()
            .addNextRunAndRepeatRows()
            .addStatusRow()
            .addThreeRecipientsRow(
                "Alle Veranstaltungen",
                Messages.getString("jobmaileditor.execution.sendto.onlinestart"),
                Messages.getString("jobmaileditor.execution.sendto.onlineend"),
                this::onTriggerChanged,
                this.helpText())
            .addTriggerRow("Tage nach Start der Onlineevaluation");
        return this.timingPanel;
    }

    @Override
    protected SurveyOptionsPanel createAdvancedTab() {
        // Only the course exclusion row; this job has no attachment file name pattern.
        this.recipientPanel = new SurveyOptionsPanel()
            .addSelectedRow();
        return this.recipientPanel;
    }

    /**
     * Runs when the option changes. The per-course modes hide the repeat and hint rows, show the
     * note and the trigger row, and force the repeat interval to 1. The trigger label is then set
     * for start or end.
     */
    private void onTriggerChanged() {
        final boolean triggerMode = this.timingPanel.isRecipientBSelected() || this.timingPanel.isRecipientCSelected();
        this.timingPanel.setRepeatVisible(!triggerMode);
        if (triggerMode) {
            this.timingPanel.setRepeatInterval(1);
        }
        this.timingPanel.setHintVisible(!triggerMode);
        this.timingPanel.setNoteVisible(triggerMode);
        this.timingPanel.setTriggerVisible(triggerMode);
        this.timingPanel.refreshHintVisibility();
        if (triggerMode) {
            // The end label reads days before the end, matching the help text of the end option.
            this.timingPanel.setTriggerText(
                this.timingPanel.isRecipientBSelected()
                    ? "Tage nach Start der Onlineevaluation"
                    : "Tage vor Ende der Onlineevaluation"
            );
        }
    }

    private String helpText() {
        return "<p>Stellen Sie hier ein, wann ein Versand ausgelöst wird.</p>" +
            "<ul>" +
            "<li><b>Alle Veranstaltungen</b>" +
            "<br>Der Versand findet zum eingestellten Termin für alle Veranstaltungen statt.</li>" +
            "<li><b>" + Messages.getString("jobmaileditor.execution.sendto.onlinestart") + "</b>" +
            "<br>Der Versand wird für eine Veranstaltung ausgelöst, wenn die eingestellte Anzahl an Tagen seit dem Start der Onlineevaluation verstrichen ist.</li>" +
            "<li><b>" + Messages.getString("jobmaileditor.execution.sendto.onlineend") + "</b>" +
            "<br>Der Versand wird für eine Veranstaltung ausgelöst, wenn das Ende der Onlineevaluation weniger als die eingestellte Anzahl an Tagen entfernt ist.</li>" +
            "</ul>" +
            "<b>Hinweis: </b>Im Reiter \"Erweitert\" können Sie einzelne Veranstaltungen von der Aufgabe ausnehmen.";
    }

}
