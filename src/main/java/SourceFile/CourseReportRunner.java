/*
 * Editor panel for the course report job. The create*Tab methods build the mail, execution and
 * advanced tabs and keep them in fields. applyJobSettings then fills those fields with defaults
 * for a new job, or with values from the stored CourseReportConfig JSON. getTitle reads the panels
 * back into that config and returns the JSON, and getValidationError checks the base settings and
 * then each panel. The tab methods must run before applyJobSettings or getTitle, which use the
 * panel fields.
 */
package SourceFile;

import java.time.Instant;
import java.util.LinkedList;
import java.util.List;

class CourseReportRunner extends JobEditorPanel {
    private EmailPanel emailPanel;
    private NotificationSettingsPanel notificationPanel;
    private SurveyOptionsPanel optionsPanel;

    @Override
    protected void applyJobSettings(ServerJob job) {
        // A null config marks a new job, which gets the current user's address, a default extra
        // text with placeholders, the type's initial state and a daily repeat.
        if (job.getConfig() == null) {
            // Version mit Default-Werten erstellen
            if (Application.getUser() != null) {
                emailPanel.setToAddresses(List.of(Application.getUser().getEmail()));
            }

            optionsPanel.setExtraText("""
                    Veranstaltung: $$veranstaltung$$
                    Rücklauf: $$ruecklauf$$ ($$ruecklaufbewertungen$$ von $$ruecklauftns$$)
                    Neue Bewertungen: $$ruecklaufhinzugekommen$$""");

            notificationPanel.updateStatus(job.getType().getInitialState());
            notificationPanel.setRepeatInterval(RepeatInterval.DAY.getMinutes());
        } else {
            // Bestehende Konfiguration bearbeiten
            var json = job.getConfig();
            // Stored fields map to the panels as follows: extraRecipients to CC, courseUsers to
            // To, title to subject, folderName to body, scores to selected ids and label to the
            // extra text.
            var config = CourseReportConfig.fromJson(json);

            emailPanel.setCcAddresses(config.extraRecipients);
            emailPanel.setToAddresses(config.courseUsers);
            emailPanel.setSubject(config.title);
            emailPanel.setBody(config.folderName);

            optionsPanel.setSelectedIds(config.scores);
            optionsPanel.setExtraText(config.label);
            // When no value was stored, the panel's current sort index is kept.
            if (config.newScores != null) {
                optionsPanel.setSortIndex(config.newScores);
            }

            notificationPanel.setNextRun(job.getNextCollect());
            notificationPanel.setRepeatInterval(job.getInterval());
            notificationPanel.updateStatusFromEvent(job);
        }
        // Runs in both branches so the available mail configurations are loaded before the job's
        // own setting is selected.
        emailPanel.reloadConfigs();
        emailPanel.setMailConfig(job.getMailSetting());
    }

    @Override
    protected String getTitle() {
        // Saves the job first, then parses its current config and overwrites each field from the
        // panels, the reverse of the mapping in applyJobSettings. getSortValue feeds newScores,
        // which setSortIndex reads back later.
        ServerJob job = getJob();
        job.save();
        var config = CourseReportConfig.fromJson(job.getConfig());
        config.title = emailPanel.getSubject();
        config.folderName = emailPanel.getBody();
        config.extraRecipients = emailPanel.getCcAddresses();
        config.courseUsers = emailPanel.getToAddresses();
        config.scores = optionsPanel.getSelectedIds();
        config.newScores = optionsPanel.getSortValue();
        config.label = optionsPanel.getExtraText();
        return CourseReportConfig.toJson(config);
    }

    @Override
    public String getValidationError() {
        // Returns the first error in the order base, mail, schedule, options; null means every
        // check passed.
        String infoOk = super.getValidationError();
        if(infoOk != null) {
            return infoOk;
        }
        String mailOk = emailPanel.getValidationError();
        if(mailOk != null) {
            return mailOk;
        }
        String notificationOk = notificationPanel.getNextRunError();
        if (notificationOk != null) {
            return notificationOk;
        }
        String optionsOk = optionsPanel.getValidationError();
        if (optionsOk != null) {
            return optionsOk;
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
        // The body accepts the three course keys plus the result and evaluation field keys, while
        // the subject accepts only the evaluation field keys.
        var type = MailTemplate.responseReport;
        List<String> keys = new LinkedList<>();
        keys.add("veranstaltungsliste");
        keys.add("letzterzeitpunkt");
        keys.add("ruecklaufhinzugekommen");
        keys.addAll(SettingSupport.resultKeys());
        keys.addAll(SettingSupport.evaluationFieldKeys());

        // CourseReportHint is used instead of a plain EmailPanel so the tab shows the extra
        // scheduling hint.
        emailPanel = new CourseReportHint(this);
        emailPanel
                .addConfiguration()
                .addRecipients()
                .addCcRecipients()
                .setSubjectTemplate(type, SettingSupport.evaluationFieldKeys())
                .setBodyTemplate(type, keys)
                .addEditorPanel(type);
        return emailPanel;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        notificationPanel = new NotificationSettingsPanel()
                .addNextRunAndRepeatRows()
                .addStatusRow();
        return notificationPanel;
    }

    @Override
    protected SurveyOptionsPanel createAdvancedTab() {
        optionsPanel = new SurveyOptionsPanel()
                .addSelectedRow()
                .addTextRow()
                .addSortRow();
        return optionsPanel;
    }
}
