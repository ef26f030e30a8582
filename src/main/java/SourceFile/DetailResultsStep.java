/*
 * Editor panel for the recurring teacher-details job, built from a mail tab, an execution tab and
 * an advanced tab; their create methods store the panels that the other methods use.
 * applyJobSettings fills the panels from the TokenMailState in the job config, or from defaults
 * when there is none. getTitle does the reverse: it saves the job, reads its config back,
 * overwrites the edited fields and returns the new JSON. The execution tab offers two options: all
 * courses at the scheduled time, or each course after its online evaluation ends. The trigger row
 * is shown only for the second option.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;

/**
 * Configuration step for the teacher detail results mail job.
 */
class DetailResultsStep extends JobEditorPanel {


    /**
     * Set by createMailTab and used by the load, store and validation methods, so these rely on
     * the tabs having been created.
     */
    private EmailPanel emailPanel;
    private NotificationSettingsPanel timingPanel;
    private SurveyOptionsPanel recipientPanel;

    @Override
    protected void applyJobSettings(final ServerJob job) {
        // Starts as now and is replaced by the stored sent date when a config exists, even if that
        // date is null.
        Date date = new Date();
        // Ends up true when no trigger value is stored, which selects the all-courses option
        // below.
        boolean noSentDate = true;
        if (job.getConfig() != null) {
            final var tokenState = TokenMailState.fromJson(job.getConfig());
            this.emailPanel.setSubject(tokenState.title);
            this.emailPanel.setBody(tokenState.folderName);
            this.emailPanel.setRecipientType(tokenState.isSendCopy(), tokenState.isLogEnabled());
            this.emailPanel.setCcAddresses(tokenState.extraRecipients);
            date = tokenState.getSentDate();
            this.timingPanel.setTrigger(tokenState.lastRunId);
            this.timingPanel.setMinDateEnabled(date != null);
            noSentDate = tokenState.lastRunId == null;
            this.recipientPanel.setFilenamePattern(tokenState.getAttachmentFilename());
            this.recipientPanel.setBlacklistItems(tokenState.getRecipients());
        } else {
            this.timingPanel.setMinDateEnabled(false);
            this.recipientPanel.setFilenamePattern(this.defaultFilename());
        }
        this.timingPanel.updateStatusFromEvent(job);
        // The chooser is initialised with the date before the minimum date is cleared.
        Stuff.initDateChooser(this.timingPanel.getMinDateCalendar(), Calendar.DAY_OF_MONTH, date);
        this.timingPanel.clearMinDate();
        this.timingPanel.setNextRun(job.getNextRun());
        this.timingPanel.setRepeatInterval(job.getRepeatInterval());
        this.timingPanel.updateStatusFromEvent(job);
        // Exactly one of the two recipient options is selected: the per-course one when a trigger
        // is stored, otherwise all courses.
        this.timingPanel.setRecipientBSelected(!noSentDate);
        this.timingPanel.setRecipientASelected(noSentDate);
        this.recipientPanel.refreshBlacklistCount();
        this.emailPanel.reloadConfigs();
        this.emailPanel.setMailConfig(job.getMailSetting());
    }

    /**
     * Saves the job first so its config can be read, then copies subject, body, both recipient
     * flags, copy addresses, the trimmed file name pattern and the excluded courses into the
     * state. The minimum date is stored only when it is enabled. Returns the state as JSON.
     */
    @Override
    protected String getTitle() {
        final ServerJob job = this.getJob();
        job.save();
        final var tokenState = TokenMailState.fromJson(job.getConfig());
        tokenState.title = this.emailPanel.getSubject();
        tokenState.folderName = this.emailPanel.getBody();
        tokenState.sendCopy = this.emailPanel.isSecretariateRecipients();
        tokenState.logEnabled = this.emailPanel.isCategoryCopy();
        tokenState.extraRecipients = this.emailPanel.getCcAddresses();
        tokenState.filenamePattern = this.recipientPanel.getFilenamePattern().trim();
        tokenState.setRecipients(this.recipientPanel.getBlacklistItems());
        tokenState.setSentDate(this.timingPanel.isMinDateEnabled() ? this.timingPanel.getMinDate() : null);
        // The trigger value is stored as the panel returns it; a non-null value makes
        // applyJobSettings select the per-course option.
        tokenState.setLastRunId(this.timingPanel.getTrigger());
        return TokenMailState.toJson(tokenState);
    }

    /**
     * Returns the first error found, checking the base panel, then the mail tab, then the next-run
     * time; null means valid.
     */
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

    @Override
    public Instant getStartTime() {
        return this.timingPanel.getNextRun();
    }

    @Override
    protected Integer getRepeatCount() {
        // The repeat interval comes straight from the panel, whichever recipient option is
        // selected.
        return this.timingPanel.getRepeatInterval();
    }

    @Override
    protected EmailPanel createMailTab() {
        MailSettingConfig config = MailTemplate.teacherResultsAvailable;
        this.emailPanel = new EmailPanel()
            .addConfiguration()
            .addRecipientOptions()
            .addCcRecipients()
            .setSubjectTemplate(config, getAssignableRoles())
            .setBodyTemplate(config, getAssignableRoles())
            .addEditorPanel(config);
        return this.emailPanel;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        // The execution tab holds the next run and repeat rows, status, the minimum date, the two
        // recipient options with help text, and the trigger row labelled in days after the online
        // evaluation ends.
        this.timingPanel = new NotificationSettingsPanel()
            .addNextRunAndRepeatRows()
            .addStatusRow()
            .addMinDateRow()
            .addTwoRecipientsRow(
                "Alle Veranstaltungen",
                Messages.getString("jobmaileditor.execution.sendto.onlineend"),
                this::onRecipientChanged,
                this.helpText())
            .addTriggerRow("Tage nach Ende der Onlineevaluation");
        return this.timingPanel;
    }

    @Override
    protected SurveyOptionsPanel createAdvancedTab() {
        this.recipientPanel = new SurveyOptionsPanel()
            .addFilenamePatternRow(getAssignableRoles())
            .addSelectedRow();
        return this.recipientPanel;
    }

    /**
     * Called when the recipient option changes: the trigger row and the note are visible only in
     * per-course mode.
     */
    private void onRecipientChanged() {
        final boolean perCourse = this.timingPanel.isRecipientBSelected();
        this.timingPanel.setTriggerVisible(perCourse);
        this.timingPanel.refreshHintVisibility();
        this.timingPanel.setNoteVisible(perCourse);
    }

    /**
     * Default attachment file name pattern, read from the configuration key below.
     */
    private String defaultFilename() {
        return Config.getValue("send.attachmant.filename.pattern");
    }

    /**
     * HTML help for the recipient options; its second entry uses the same message key as the
     * option label so that both read alike.
     */
    private String helpText() {
        return "<p>Stellen Sie hier ein, wann ein Versand ausgelöst wird.</p>" +
            "<ul>" +
            "<li><b>Alle Veranstaltungen</b>" +
            "<br>Der Versand findet zum eingestellten Termin für alle Veranstaltungen statt.</li>" +
            "<li><b>" + Messages.getString("jobmaileditor.execution.sendto.onlineend") + "</b>" +
            "<br>Der Versand wird für eine Veranstaltung ausgelöst, wenn die eingestellte Anzahl an Tagen seit dem Ende der Onlineevaluation verstrichen ist.</li>" +
            "</ul>" +
            "<b>Hinweis: </b>Im Reiter \"Erweitert\" können Sie einzelne Veranstaltungen von der Aufgabe ausnehmen.";
    }

}
