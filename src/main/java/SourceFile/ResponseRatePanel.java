/*
 * Editor for the return-rate report job. The mail tab takes recipients, subject and body, using
 * the wave report template. The execution tab takes the next run, repeat interval and status. The
 * advanced tab takes the surveys, a per-survey text and a sort order. applyJobSettings fills these
 * from ResponseRateSettings, or from defaults for a new job, and getTitle writes them back to the
 * JSON that ResponseRateTask reads.
 */
package SourceFile;

import java.time.Instant;
import java.util.LinkedList;
import java.util.List;

import one.util.streamex.StreamEx;

public class ResponseRatePanel extends JobEditorPanel {

    private EmailPanel mailPanel;

    private NotificationSettingsPanel datePanel;

    private SurveyOptionsPanel listPanel;

    @Override
    protected void applyJobSettings(ServerJob job) {
        boolean isNew = job.getConfig() == null;
        // A new job gets the current user's address if someone is logged in, the default
        // per-survey text, every survey of the current database selected, the type's initial state
        // and a daily repeat.
        if (isNew) {
            if (Application.getUser() != null) {
                mailPanel.setToAddresses(List.of(Application.getUser().getEmail()));
            }
            listPanel.setExtraText(buildDefaultSubject());
            listPanel.setSelectedIds(StreamEx.of(Application.getDatabase().getSurveys()).map(Course::getId).toList());
            datePanel.updateStatus(job.getType().getInitialState());
            datePanel.setRepeatInterval(RepeatInterval.DAY.getMinutes());
        } else {
            ResponseRateSettings config = ResponseRateSettings.fromJson(job.getConfig());
            mailPanel.setToAddresses(config.mailAddresses);
            mailPanel.setCcAddresses(config.extraRecipients);
            // title holds the subject and folderName the body; reportType is the per-survey text
            // that ResponseRateMailJob fills once for each survey.
            mailPanel.setSubject(config.title);
            mailPanel.setBody(config.folderName);
            listPanel.setSelectedIds(config.surveyIds);
            listPanel.setExtraText(config.reportType);
            // A stored null sort order leaves the sort row at its default.
            if (config.sortOrder != null) {
                listPanel.setSortIndex(config.sortOrder);
            }
            datePanel.setNextRun(job.getNextCollect());
            datePanel.setRepeatInterval(job.getInterval());
            datePanel.updateStatusFromEvent(job);

        }
        mailPanel.reloadConfigs();
        mailPanel.setMailConfig(job.getMailSetting());

    }


    @Override
    protected String getTitle() {
        ServerJob job = getJob();
        job.save();

        // The config is read from the job and overwritten field by field, mirroring the mapping in
        // applyJobSettings.
        ResponseRateSettings config = ResponseRateSettings.fromJson(job.getConfig());
        config.title = mailPanel.getSubject();
        config.folderName = mailPanel.getBody();
        config.extraRecipients = mailPanel.getCcAddresses();
        config.mailAddresses = mailPanel.getToAddresses();
        config.surveyIds = listPanel.getSelectedIds();
        config.sortOrder = listPanel.getSortValue();
        config.reportType = listPanel.getExtraText();

        return ResponseRateSettings.toJson(config);

    }

    @Override
    public String getValidationError() {
        // The first error found wins; after the base class, the tabs are checked in order: mail,
        // execution, then surveys.
        String error = super.getValidationError();
        if (error != null) {
            return error;
        }

        if (mailPanel.getValidationError() != null) {
            return mailPanel.getValidationError();
        }

        if (datePanel.getNextRunError() != null) {
            return datePanel.getNextRunError();
        }

        if (listPanel.getValidationError() != null) {
            return listPanel.getValidationError();
        }

        return null;
    }

    @Override
    protected MailSetting getSchedule() {
        return mailPanel.getMailSetting();
    }

    @Override
    public Instant getStartTime() {
        return datePanel.getNextRun();
    }

    @Override
    protected Integer getRepeatCount() {
        return datePanel.getRepeatInterval();
    }

    @Override
    protected EmailPanel createMailTab() {

        MailSettingConfig predefined = addTabs();

        // The body may use the two rate placeholders and the project keys, while the subject may
        // use only the project keys.
        List<String> ddKeys = new LinkedList<>();
        ddKeys.add("projektruecklauf");
        ddKeys.add("ruecklaufeinzeln");
        ddKeys.addAll(SettingSupport.projectKeys(false));

        mailPanel = new EmailPanel()
                .addConfiguration()
                .addRecipients()
                .addCcRecipients()
                .setSubjectTemplate(predefined, SettingSupport.projectKeys(false))
                .setBodyTemplate(predefined, ddKeys)
                .addEditorPanel(predefined);
        return mailPanel;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        datePanel = new NotificationSettingsPanel().addNextRunAndRepeatRows().addStatusRow();
        return datePanel;
    }

    @Override
    protected SurveyOptionsPanel createAdvancedTab() {
        listPanel = new SurveyOptionsPanel().addSelectedRow().addTextRow().addSortRow();
        return listPanel;
    }


    private MailSettingConfig addTabs() {
        return MailTemplate.responseReportWaves;
    }


    /**
     * Builds the default per-survey text, not the mail subject. It holds the term name with the
     * survey placeholder, then Rücklauf: and the wave rate placeholder. In category mode both
     * placeholders switch to the category forms, and ResponseRateMailJob fills either rate
     * placeholder with the same lines.
     */
    private String buildDefaultSubject() {
        Evaluation evaluation = Application.getDatabase();

        String surveyDD = Messages.getDdValueFormatted("survey", true);
        String responseDD = Messages.getDdValueFormatted("welleruecklauf", true);

        if (evaluation.getOptions().isCategoryMode()) {
            surveyDD = Messages.getDdValueFormatted("category", true);
            responseDD = Messages.getDdValueFormatted("kategorieruecklauf", true);
        }
        String subject = Course.getTermName(evaluation) + ": " + surveyDD + "\n";
        subject += "Rücklauf:\n" + responseDD + "\n";

        return subject;
    }

}
