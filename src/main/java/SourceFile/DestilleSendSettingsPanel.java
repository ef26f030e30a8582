/*
 * Swing editor for the Destille send job's configuration, spread over a mail tab, an execution tab
 * and an advanced tab created by the framework's create methods. applyJobSettings copies a job's
 * ReportSettings2 into these widgets and fills in default exporter parameters and a default file
 * name pattern when none were stored. getTitle reads the widgets back into ReportSettings2 JSON.
 * Both dereference the fields set by the create methods, so the tabs must exist before either
 * runs. The DestilleSettingsContext gives the exporter's validations the current database and the
 * editor's language.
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

import one.util.streamex.StreamEx;

/**
 * Edit settings for the data destille file sending.
 */
@SuppressWarnings("serial")
public class DestilleSendSettingsPanel extends JobEditorPanel {

    private EmailPanel optionsForm;
    private NotificationSettingsPanel optionsBlock;
    private SurveyOptionsPanel contentPanel;

    /**
     * Package-private so DestilleSettingsContext can read the editor's language. It is null until
     * createAdvancedTab runs.
     */
    ParamSetEditor settingsPanel;

    /**
     * Context handed to the exporter for its columns, its validations and the settings dialog. Its
     * getProject returns Application.getDatabase().
     */
    private final ProjectContext context = new DestilleSettingsContext(this);

    @Override
    protected void applyJobSettings(ServerJob job) {
        ReportSettings2 settings = ReportSettings2.fromJson(job.getConfig());
        Evaluation project = context.getProject();

        // Recipients, subject, body and file pattern are copied only for an existing config. A new
        // job with a null config keeps the widget defaults.
        if (job.getConfig() != null) {
            optionsForm.setToAddresses(settings.emails);
            optionsForm.setCcAddresses(settings.extraRecipients);
            optionsForm.setSubject(settings.title);
            optionsForm.setBody(settings.folderName);
            contentPanel.setFilenamePattern(settings.filenamePattern);
        }

        // When no exporter parameters are stored, defaults are generated for the default language
        // from the exporter's columns, and the pattern becomes Destille_$$projekt$$. A config with
        // a pattern but no jsonData therefore ends up with this default pattern, not its own.
        if (settings.jsonData == null || settings.jsonData.length() == 0) {
            settings.jsonData = JsonLanguageParamStore.toJsonForLanguage(DestilleDataExporter.getInstance().getColumns(context, DestilleDataExporter.NONE_SELECTION), project, Language.getDefaultLanguage());
            contentPanel.setFilenamePattern("Destille_$$projekt$$");
        }

        optionsBlock.setNextRun(job.getNextCollect());
        optionsBlock.setRepeatInterval(job.getInterval());
        optionsBlock.updateStatusFromEvent(job);

        JsonLanguageParamStore paramStore = new JsonLanguageParamStore(settings.jsonData, project, Language.getDefaultLanguage());
        settingsPanel.rebuild(paramStore);

        // A null surveyIds list shows an empty selection, which means all courses. Stored ids that
        // no longer load to a course with a non-null id are left out of the list.
        if (settings.surveyIds == null) {
            contentPanel.setBlacklistItems(List.of());
        } else {
            contentPanel.setBlacklistItems(
                    StreamEx.of(settings.surveyIds)
                            .map(Course::loadFromDB2)
                            .filter(t -> t.getIdChecked() != null)
                            .toList());
        }

        contentPanel.refreshBlacklistCount();
        optionsForm.reloadConfigs();
        optionsForm.setMailConfig(job.getMailSetting());
    }

    @Override
    protected Integer getRepeatCount() {
        return optionsBlock.getRepeatInterval();
    }

    @Override
    protected Instant getStartTime() {
        return optionsBlock.getNextRun();
    }

    /**
     * Despite its name, this returns the job's serialized config. It saves the job and reparses
     * the current config, so stored fields not edited here are kept. It then overwrites the edited
     * fields from the widgets and writes the parameter editor into jsonData.
     */
    @Override
    protected String getTitle() {
        ServerJob job = getJob();
        job.save();

        ReportSettings2 reportSettings = ReportSettings2.fromJson(job.getConfig());

        reportSettings.title = optionsForm.getSubject();
        reportSettings.folderName = optionsForm.getBody();
        reportSettings.emails = optionsForm.getToAddresses();
        reportSettings.extraRecipients = optionsForm.getCcAddresses();
        reportSettings.filenamePattern = contentPanel.getFilenamePattern();

        List<Course> blacklistItems = contentPanel.getBlacklistItems();
        // An empty course selection is stored as null, which createMails reads as every course.
        // Otherwise the ids of the selected courses are stored.
        if (blacklistItems == null || blacklistItems.isEmpty()) {
            reportSettings.surveyIds = null;
        } else {
            reportSettings.surveyIds = StreamEx.of(blacklistItems)
                    .map(Course::getIdChecked)
                    .toList();
        }

        Evaluation project = Application.getDatabase();

        // A config without jsonData gets an empty object so that saveTo has a target.
        if (reportSettings.jsonData == null) {
            reportSettings.jsonData = new JSONObject();
        }
        JsonLanguageParamStore paramStore = new JsonLanguageParamStore(reportSettings.jsonData, project, Language.getDefaultLanguage());
        settingsPanel.saveTo(paramStore);

        return ReportSettings2.toJson(reportSettings);
    }

    @Override
    public String getValidationError() {
        // The checks run in a fixed order and the first non-null message wins: base class, mail
        // tab, next-run time, advanced tab.
        String error = super.getValidationError();
        if (error != null) {
            return error;
        }

        error = this.optionsForm.getValidationError();
        if (error != null) {
            return error;
        }

        error = this.optionsBlock.getNextRunError();
        if (error != null) {
            return error;
        }

        error = this.contentPanel.getValidationError();
        if (error != null) {
            return error;
        }

        return null;
    }

    @Override
    protected MailSetting getSchedule() {
        return optionsForm.getMailSetting();
    }

    @Override
    protected EmailPanel createMailTab() {
        // Subject and body templates offer only the project placeholder, because DestilleSendTask
        // fills only project fields into the title and body.
        final var mailSettingConfig = MailTemplate.dataDestilleFile;

        optionsForm = new EmailPanel()
                .addConfiguration()
                .addRecipients()
                .addCcRecipients()
                .setSubjectTemplate(mailSettingConfig, List.of("project"))
                .setBodyTemplate(mailSettingConfig, List.of("project"))
                .addEditorPanel(mailSettingConfig);

        return optionsForm;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        optionsBlock = new NotificationSettingsPanel()
                .addNextRunAndRepeatRows()
                .addStatusRow();

        return optionsBlock;
    }

    @Override
    protected SurveyOptionsPanel createAdvancedTab() {
        final String termNamePlural = Course.getTermNamePlural(Application.getDatabase());
        contentPanel = new SurveyOptionsPanel()
                .addListRow("Einbezogene " + termNamePlural, "Bearbeiten");

        // The label tells the user that an empty selection exports every course.
        contentPanel.add(GuiFactory.createLabel2("Wenn Sie hier keine " + termNamePlural + " auswählen, werden in der versandten Daten-Destille-Datei alle " + termNamePlural + " einbezogen."), new CC().spanX());

        ExportSpec specs = DestilleDataExporter.getInstance();
        List<Setting2> columns = specs.getColumns(context, DestilleDataExporter.NONE_SELECTION);
        // The output directory setting is removed from the editable columns because createMails
        // sets the output location itself on each run.
        columns.remove(DestilleExportSettings.outputDirectory);

        // Validations run against the courses of context.getCurrentProject(), not against the
        // selection in the list row.
        settingsPanel = new ParamSetEditor(columns, null,
                paramStore -> specs.getValidations(context, context.getCurrentProject().getCourses(), paramStore),
                specs.getWarnings());

        JButton optionsButton = GuiFactory.createButton("Einstellungen");

        contentPanel.add(GuiFactory.createLabel2("Destille-Datei-Versand"), new CC().sizeGroupX("labels"));
        contentPanel.add(optionsButton, new CC().wrap());
        // The dialog edits this same ParamSetEditor instance, so what is entered there is what
        // getTitle later saves.
        optionsButton.addActionListener(e -> ActionRunner.execute(new DestilleSettingsDialog(settingsPanel, context, context.getCurrentProject().getCourses())));

        // The placeholders offered for the file name pattern are the database's survey keys.
        contentPanel.addFilenamePatternRow(SettingSupport.surveyKeys(Application.getDatabase(), false));

        return contentPanel;
    }
}
