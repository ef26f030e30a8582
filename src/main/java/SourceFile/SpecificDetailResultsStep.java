/*
 * Editor panel for the one-off teacher-details job. It has a mail tab with recipient options, an
 * execution tab with only the next run and status, and an advanced tab with the file name pattern
 * and the chosen courses. applyJobSettings copies DetailResultsData into the panels. getTitle
 * saves the job, copies the panels back and returns the JSON. Validation also checks the course
 * selection.
 */
package SourceFile;

import java.time.Instant;

import one.util.streamex.StreamEx;

/**
 * Configuration step for the single-event detail results mail job.
 */
public class SpecificDetailResultsStep extends JobEditorPanel {

    private EmailPanel emailPanel;
    private NotificationSettingsPanel timingPanel;
    private SurveyOptionsPanel recipientPanel;

    @Override
    protected void applyJobSettings(final ServerJob job) {
        // Sets the panel header from the factory registered for SpecificDetailResultsJob.
        this.updateHeader(JobFactoryRegistry.getInstance().getFactory(SpecificDetailResultsJob.class));
        if (job.getConfig() != null) {
            final var data = DetailResultsData.fromJson(job.getConfig());
            this.emailPanel.setSubject(data.title);
            this.emailPanel.setBody(data.folderName);
            // The two recipient flags are sendAttachments and skipEmpty, in that order; getTitle
            // reads them back in the same order.
            this.emailPanel.setRecipientType(data.isSendAttachments(), data.isSkipEmpty());
            this.emailPanel.setCcAddresses(data.extraRecipients);
            this.recipientPanel.setFilenamePattern(data.filenamePattern);
            // The ids go in directly without loading courses; a null list is passed on as is.
            this.recipientPanel.setSelectedIds(data.courseIds);
        }
        this.timingPanel.updateStatusFromEvent(job);
        this.timingPanel.setNextRun(job.getNextRun());
        this.emailPanel.reloadConfigs();
        this.emailPanel.setMailConfig(job.getMailSetting());
    }

    @Override
    protected String getTitle() {
        final ServerJob job = this.getJob();
        job.save();
        final var data = DetailResultsData.fromJson(job.getConfig());
        data.title = this.emailPanel.getSubject();
        data.folderName = this.emailPanel.getBody();
        data.filenamePattern = this.recipientPanel.getFilenamePattern().trim();
        data.sendAttachments = this.emailPanel.isSecretariateRecipients();
        data.skipEmpty = this.emailPanel.isCategoryCopy();
        data.extraRecipients = this.emailPanel.getCcAddresses();
        // Each selected id is loaded as a Course only for setCourses to take its id again, so the
        // stored ids follow the selection order.
        data.setCourses(StreamEx.of(this.recipientPanel.getSelectedIds()).map(Course::loadFromDB2).toList());
        return DetailResultsData.toJson(data);
    }

    /**
     * The first error wins, checked in this order: base panel, mail tab, next run, then course
     * selection.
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
        if (this.recipientPanel.getValidationError() != null) {
            return this.recipientPanel.getValidationError();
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
        // No repeat row is added, unlike in the recurring job's editor.
        this.timingPanel = new NotificationSettingsPanel()
            .addNextRunRow()
            .addStatusRow();
        return this.timingPanel;
    }

    @Override
    protected SurveyOptionsPanel createAdvancedTab() {
        this.recipientPanel = new SurveyOptionsPanel()
        .addFilenamePatternRow(getAssignableRoles())
        .addExcludedRow();
        return this.recipientPanel;
    }

}
