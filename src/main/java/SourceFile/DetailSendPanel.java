/*
 * Editor that creates detail-report send jobs timed relative to a course's start or end, built on
 * RelativeDateJobEditor. Each createJob call builds one ServerJob of type DetailSendJob_Result for
 * one course. It copies the email widgets, that course's id, the editor's language, the file name
 * pattern and the exporter parameters into DetailSendSettings. createJob reads settingsPanel and
 * fileNamePattern, so addAccessFields and addExtraFields must run first.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.time.Instant;
import java.util.List;

import javax.swing.JButton;

import net.miginfocom.layout.CC;

import org.apache.commons.collections4.ListUtils;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("serial")
public class DetailSendPanel extends RelativeDateJobEditor {
    /**
     * Package-private so DetailSendContext can read the editor's language. It is null until
     * addAccessFields runs.
     */
    ParamSetEditor settingsPanel;
    private GenericTextField fileNamePattern;
    /**
     * True when the project's survey type does not use categories. It only selects the wave mail
     * template instead of the category one.
     */
    private final boolean readOnly = !getContext().getSurveyType().usesCategories();
    /**
     * A single settings object serves every createJob call. Each call overwrites its fields, and a
     * data object created by an earlier call is kept and saved into again.
     */
    private final DetailSendSettings settings = new DetailSendSettings();

    private final ProjectContext context = new DetailSendContext(this);

    public DetailSendPanel() {
        super("Detailauswertungen versenden");
    }

    @Override
    public String getDetails() {
        return "Der Versand der jeweiligen Detailauswertung erfolgt relativ zum Start- oder Endzeitpunkt der " +
                "entsprechenden " + getEventNameSingular();
    }

    @Override
    protected ServerJob createJob(Instant first, Course event) {
        final EmailPanel form = getEmailPanel();
        final ServerJob serverJob = ServerJob.create(getContext(), DetailSendJob_Result.class);

        settings.folderName = form.getBody();
        settings.extraRecipients = form.getCcAddresses();
        settings.title = form.getSubject();
        // The To addresses are stored in columns, which DetailSettingsPanel also reads as the
        // recipients.
        settings.setColumns(form.getToAddresses());
        // The course this job reports on. DetailSendJob_Result loads it from limit, and its
        // isAllowed compares against it.
        settings.setLimit(event.getIdChecked());
        // The language code is stored so that createMails can rebuild the export context in that
        // language.
        settings.setLanguage(settingsPanel.getLanguage().getTwoLetterCode());
        settings.filenamePattern = fileNamePattern.getText();

        Language lang = settingsPanel.getLanguage();

        if (settings.data == null) {
            settings.data = new JSONObject();
        }
        JsonLanguageParamStore paramStore = new JsonLanguageParamStore(settings.data, getContext(), lang);
        settingsPanel.saveTo(paramStore);

        serverJob.setConfig(DetailSendSettings.toJson(settings));

        serverJob.setNextCollectTime(first);
        serverJob.setIntervalValue(getRepetitionPanel().getInterval());
        serverJob.setMailSetting(form.getMailSetting());
        // The text of the log address field becomes the job's notification target.
        serverJob.setNotification(getLogAddressField().getText());

        serverJob.setNote(getDescriptionArea().getText());
        return serverJob;
    }

    @Override
    protected MailSettingConfig getProfile() {
        if (readOnly) {
            return MailTemplate.detailReportWave;
        }

        return MailTemplate.detailReportCategory;
    }

    @Override
    protected String getJobDescription() {
        return "Detailauswertungen für ausgewählte " + getEventNamePlural() + " automatisch nach Onlinezeitpunkt versenden";
    }

    @Override
    public String getActionText() {
        return getTitle();
    }

    @Override
    protected String getVaTableName() {
        return "CreateMultipleSendResultsJobs.VaTable";
    }

    @Override
    protected List<String> getRecipients() {
        return SettingSupport.surveyKeys(getContext(), false);

    }

    @Override
    protected List<String> getCopyRecipients() {
        return SettingSupport.surveyKeys(getContext(), false);
    }

    @Override
    protected void addAccessFields(MigPanel panel) {
        var exporter = DetailEvaluationExporter.getInstance();
        var columns = exporter.getColumns(context, null);
        // outputDirectory is removed because DetailSendJob_Result points it at a temp directory on
        // each run.
        columns.remove(DetailEvaluationSettings.outputDirectory);

        settingsPanel = new ParamSetEditor(columns, null,
                paramStore -> exporter.getValidations(context, getEvents(), paramStore),
                exporter.getWarnings());
        // The editor starts from the project's own settings, not from stored job data.
        settingsPanel.rebuild(getContext());

        JButton excelOptionsButton = GuiFactory.createButton("Einstellungen");

        panel.add(GuiFactory.createLabel2("Detailauswertung"), new CC().sizeGroupX("labels"));
        panel.add(excelOptionsButton, new CC().wrap());

        // The dialog edits the same editor instance, and its checks use the courses from
        // getEvents().
        excelOptionsButton.addActionListener(e -> ActionRunner.execute(new DetailEvaluationSettingsDialog(settingsPanel, context, getEvents())));
    }

    @Override
    protected void addExtraFields(MigPanel panel) {
        fileNamePattern = GuiFactory.createSizedField(100);

        final List<String> surveyPlaceholders = ListUtils.emptyIfNull(SettingSupport.surveyKeys(getContext(), false));
        final JButton helpButton = GuiFactory.createButton("Hilfe zum Dateinamensmuster", FileNameBuilder.buildListHelp(surveyPlaceholders));
        // The default pattern combines the project and course placeholders.
        fileNamePattern.setText(buildSelectionText());
        // The help button is hidden when no survey placeholders exist. emptyIfNull turns a null
        // list into an empty one so that this check and the help text both work.
        helpButton.setVisible(!surveyPlaceholders.isEmpty());

        panel.add(GuiFactory.createLabel2("Dateinamensmuster"), new CC().sizeGroupX("labels"));
        panel.add(fileNamePattern, new CC().pushX().growX());
        panel.add(helpButton, new CC().wrap());
    }

    private String buildSelectionText() {
        return "Detailauswertung_$$projekt$$_$$welle$$";
    }

    @Override
    protected void configureEmailTab(EmailPanel form) {
        form.addRecipients();
    }

    @Override
    protected void addGlobalFields(MigPanel panel) {
        // Nothing here
    }

    @Override
    protected @Nullable String getFileNamePattern() {
        return fileNamePattern.getText();
    }

    @Override
    public String getSubtitle() {
        return "tb_send_detail_evaluation_automatically";
    }
}
