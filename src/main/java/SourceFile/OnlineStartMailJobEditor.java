/*
 * Editor for a scheduled mail job that loads an EventAttachmentConfig into three tabs and writes
 * the tab values back into it. The mail tab holds subject, body, extra recipients and copy
 * recipients. The execution tab holds next run, status, a two-way send choice and an offset
 * trigger. The advanced tab holds a filename pattern and excluded courses. The tabs must exist
 * before applyJobSettings runs, because it writes into the fields the create methods assign, and
 * the send choice drives both the trigger's visibility and the repeat count.
 */
package SourceFile;

import java.time.Instant;

public class OnlineStartMailJobEditor extends JobEditorPanel {

    private EmailPanel fieldSet;
    private NotificationSettingsPanel schedulePanel;
    private SurveyOptionsPanel eventPanel;

    /**
     * The config stores the send choice implicitly: a null offsetMinutes selects option A, and any
     * stored value selects option B.
     */
    @Override
    protected void applyJobSettings(ServerJob job) {
        EventAttachmentConfig config = EventAttachmentConfig.fromJson(job.getConfig());
        boolean sendToAll = true;
        if (job.getConfig() != null) {
            sendToAll = (config.offsetMinutes == null);
            fieldSet.setAdditionalRecipients(config.excludeFinished,
                    config.excludeCancelled);
            fieldSet.setCcAddresses(config.extraRecipients);
            fieldSet.setSubject(config.title);
            fieldSet.setBody(config.folderName);
            schedulePanel.setTrigger(config.offsetMinutes);
            eventPanel.setBlacklistItems(config.getEvents());
        }
        schedulePanel.updateStatusFromEvent(job);
        schedulePanel.setNextRun(job.getNextCollect());
        schedulePanel.setRecipientASelected(sendToAll);
        schedulePanel.setRecipientBSelected(!sendToAll);
        // Runs after the choice is set so the trigger row and the note match the loaded option.
        addTabs();
        eventPanel.setFilenamePattern(config.getAttachmentFilename());
        eventPanel.refreshBlacklistCount();
        fieldSet.reloadConfigs();
        fieldSet.setMailConfig(job.getMailSetting());
    }


    /**
     * Saves the job, then rebuilds its config from the tab values and returns it as JSON; the
     * field pairs mirror those read in applyJobSettings, for example subject into title and body
     * into folderName.
     */
    @Override
    protected String getTitle() {
        final ServerJob job = getJob();
        job.save();
        final EventAttachmentConfig config = EventAttachmentConfig.fromJson(job.getConfig());
        config.title = fieldSet.getSubject();
        config.folderName = fieldSet.getBody();
        config.excludeFinished = fieldSet.isAdditionalTeachers();
        config.excludeCancelled = fieldSet.isCategoryCopy();
        config.extraRecipients = fieldSet.getCcAddresses();
        config.filenamePattern = eventPanel.getFilenamePattern().trim();
        config.setEvents(eventPanel.getBlacklistItems());
        config.setOffsetMinutes(schedulePanel.getTrigger());
        return EventAttachmentConfig.toJson(config);
    }

    /**
     * Checks stop at the first error, in this order: base panel, mail tab, next run, advanced tab;
     * null means valid.
     */
    @Override
    public String getValidationError() {
        String message = super.getValidationError();
        if (message != null)
            return message;
        message = fieldSet.getValidationError();
        if (message != null)
            return message;

        message = schedulePanel.getNextRunError();
        if (message != null)
            return message;

        message = eventPanel.getValidationError();
        if (message != null)
            return message;

        return null;
    }

    @Override
    protected MailSetting getSchedule() {
        return fieldSet.getMailSetting();
    }

    /**
     * Without a chosen next run, the job starts immediately.
     */
    @Override
    public Instant getStartTime() {
        if(schedulePanel.getNextRun() == null) {
        	return Instant.now();
        }
        return schedulePanel.getNextRun();
    }

    /**
     * Option B repeats once; option A returns null.
     */
    @Override
    protected Integer getRepeatCount() {
        if (schedulePanel.isRecipientBSelected()) {
            return 1;
        } else {
            return null;
        }
    }


    @Override
    protected EmailPanel createMailTab() {
        MailSettingConfig config = MailTemplate.teacherUniversalToken;
        fieldSet = new UniversalTokenFieldSet()
                .addConfiguration()
                .addAdditionalRecipients()
                .addCcRecipients()
                .setSubjectTemplate(config, getRecipientRoles())
                .setBodyTemplate(config, getRecipientRoles())
                .addEditorPanel(config);
        return fieldSet;
    }


    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        // The two-option row calls addTabs on each change, so the visibility of the trigger and
        // the note follows the selection.
        schedulePanel = new NotificationSettingsPanel()
                .addNextRunRow()
                .addStatusRow()
                .addTwoRecipientsRow("Alle Veranstaltungen", Messages.getString("jobmaileditor.execution.sendto.onlinestart"), this::addTabs, getHelpText())
                .addTriggerRow("Tage vor Start der Onlineevaluation");
        return schedulePanel;
    }

    /**
     * Shows the trigger row and the note only for option B, the offset-based send.
     */
    private void addTabs() {
        final boolean v = schedulePanel.isRecipientBSelected();
        schedulePanel.setTriggerVisible(v);
        schedulePanel.setNoteVisible(v);
    }

    @Override
    protected SurveyOptionsPanel createAdvancedTab() {
        eventPanel = new SurveyOptionsPanel()
                .addFilenamePatternRow(getRecipientRoles())
                .addExcludedRow();
        return eventPanel;
    }

    private String getHelpText() {
        return "<p>Stellen Sie hier ein, wann ein Versand ausgelöst wird.</p>"
                + "<ul><li><b>Alle Veranstaltungen</b><br>"
                + " Der Versand findet zum eingestellten Termin für alle Veranstaltungen statt.</li>"
                + "<li><b>" + Messages.getString("jobmaileditor.execution.sendto.onlinestart") + "</b><br>"
                + " Der Versand wird für eine Veranstaltung ausgelöst, wenn der Start der Onlineevaluation"
                + " weniger als die eingestellte Anzahl an Tagen entfernt ist.</li></ul>"
                + "<b>Hinweis: </b>Im Reiter \"Erweitert\" können Sie einzelne Veranstaltungen von der Aufgabe ausnehmen.";
    }
}
