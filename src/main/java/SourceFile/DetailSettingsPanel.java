/*
 * Swing editor for a single detail-report send job, with a mail tab, an execution tab and an
 * advanced tab holding a course selector and the detail exporter's parameter editor.
 * applyJobSettings loads DetailSendSettings into these widgets and generates default exporter
 * parameters for the stored language when none exist. getTitle saves the job and returns the
 * updated settings as JSON. Both rely on the tabs having been created first. DetailSettingsContext
 * gives the exporter the current database and the editor's language.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.time.Instant;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

/**
 * Edit settings for the detail sending.
 */
@SuppressWarnings("serial")
public class DetailSettingsPanel extends JobEditorPanel {
    private EmailPanel form;
    private NotificationSettingsPanel optionsBlock;
    private SurveyOptionsPanel contentPanel;
    /**
     * Holds the single course the job reports on. Its id is stored as limit.
     */
    private ValueComboBox<Course> waveSelector;

    /**
     * Package-private so DetailSettingsContext can read the editor's language. It is null until
     * createAdvancedTab runs.
     */
    ParamSetEditor settingsPanel;

    private final ProjectContext context = new DetailSettingsContext(this);

    @Override
    protected void applyJobSettings(ServerJob job) {
        DetailSendSettings settings = DetailSendSettings.fromJson(job.getConfig());

        // A null config marks a new job. Only the status is set, from the job type's initial
        // state, while recipients, subject, body and course keep their defaults.
        boolean freshJob = job.getConfig() == null; // Neuer Job

        if (freshJob) {
            optionsBlock.updateStatus(job.getType().getInitialState());
        } else {
            form.setToAddresses(settings.columns);
            form.setCcAddresses(settings.extraRecipients);

            form.setSubject(settings.title);
            form.setBody(settings.folderName);

            waveSelector.setValueKeepingSelection(Course.loadFromDB2(settings.limit));
        }

        // The stored code is resolved once, and that language is used for the default parameters,
        // the param store and the editor.
        Language lang = Language.getLanguage(settings.language);
        Evaluation evaluation = context.getProject();

        // Without stored parameters, defaults are generated from the exporter's columns in that
        // language.
        if (settings.data == null || settings.data.length() == 0) {
            final List<Setting2> columns = DetailEvaluationExporter.getInstance().getColumns(context, null);
            settings.data = JsonLanguageParamStore.toJsonForLanguage(columns, evaluation, lang);
        }

        optionsBlock.setNextRun(job.getNextCollect());
        optionsBlock.setRepeatInterval(job.getInterval());
        optionsBlock.updateStatusFromEvent(job);

        JsonLanguageParamStore paramStore = new JsonLanguageParamStore(settings.data, evaluation, lang);
        settingsPanel.rebuild(paramStore);
        settingsPanel.updateLanguages(evaluation);
        settingsPanel.setLanguage(lang);

        form.reloadConfigs();
        form.setMailConfig(job.getMailSetting());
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
     * Returns the serialized config. It saves the job, reparses its config, and overwrites the
     * mail fields and the selected course from the widgets. It then saves the editor's parameters
     * into data under the editor's current language and records that language code.
     */
    @Override
    protected String getTitle() {
        final ServerJob job = getJob();
        job.save();

        DetailSendSettings settings = DetailSendSettings.fromJson(job.getConfig());

        settings.title = form.getSubject();
        settings.folderName = form.getBody();
        settings.columns = form.getToAddresses();
        settings.extraRecipients = form.getCcAddresses();
        // A wave is always selected here; getValidationError checks waveSelector.
        settings.limit = waveSelector.getValue().getIdChecked();

        Evaluation evaluation = Application.getDatabase();

        if (settings.data == null) {
            settings.data = new JSONObject();
        }
        Language lang = settingsPanel.getLanguage();

        JsonLanguageParamStore paramStore = new JsonLanguageParamStore(settings.data, evaluation, lang);
        settingsPanel.saveTo(paramStore);

        settings.language = lang.getTwoLetterCode();
        // The file name pattern is not edited in this panel. It is read from the just-saved
        // parameters in the chosen language.
        settings.filenamePattern = LecturerDetailReport.filenamePattern.getText(paramStore, lang);

        return DetailSendSettings.toJson(settings);
    }

    @Override
    public String getValidationError() {
        // The first failing check wins, and the course check runs last, after the base class,
        // mail, next-run and advanced-tab checks.
        String error = super.getValidationError();
        if (error != null) {
            return error;
        }

        if (this.form.getValidationError() != null) {
            return this.form.getValidationError();
        }

        if (this.optionsBlock.getNextRunError() != null) {
            return this.optionsBlock.getNextRunError();
        }

        error = this.contentPanel.getValidationError();
        if (error != null) {
            return error;
        }

        if (this.waveSelector.getValue() == null) {
            return "Bitte " + Course.getTermName() + " auswählen.";
        }

        return null;
    }

    @Override
    protected MailSetting getSchedule() {
        return form.getMailSetting();
    }

    @Override
    protected EmailPanel createMailTab() {
        MailSettingConfig mailSettingConfig = addTabs();

        form = new EmailPanel()
                .addConfiguration()
                .addRecipients()
                .addCcRecipients()
                .setSubjectTemplate(mailSettingConfig, SettingSupport.surveyKeys(Application.getDatabase(), false))
                .setBodyTemplate(mailSettingConfig, SettingSupport.surveyKeys(Application.getDatabase(), false))
                .addEditorPanel(mailSettingConfig);

        return form;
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
        contentPanel = new SurveyOptionsPanel();

        JLabel categoryLabel = GuiFactory.createLabel2(Course.getTermName());
        waveSelector = new WaveSelector(this);

        contentPanel.add(categoryLabel, new CC().sizeGroupX("labels")); // $NON-NLS-1$
        contentPanel.add(waveSelector, new CC().pushX().grow().wrap());

        ExportSpec exporter = DetailEvaluationExporter.getInstance();
        List<Setting2> columns = exporter.getColumns(context, null);
        // outputDirectory is removed because DetailSendJob_Result sets it to a temp directory on
        // each run.
        columns.remove(DetailEvaluationSettings.outputDirectory);

        // Validation and the settings dialog use the course selected at the moment they run,
        // wrapped in a one-element list. List.of throws NullPointerException when no course is
        // selected.
        settingsPanel = new ParamSetEditor(columns, null, paramStore -> exporter.getValidations(context, List.of(waveSelector.getValue()), paramStore),
                exporter.getWarnings());
        JButton detailOptionsButton = GuiFactory.createButton("Einstellungen");

        contentPanel.add(GuiFactory.createLabel2("Detailauswertung"), new CC().sizeGroupX("labels"));
        contentPanel.add(detailOptionsButton, new CC().wrap());
        detailOptionsButton.addActionListener(e -> ActionRunner.execute(new DetailEvaluationSettingsDialog(settingsPanel, context, List.of(waveSelector.getValue()))));

        return contentPanel;
    }

    /**
     * Picks the category template when the database's survey type uses categories, otherwise the
     * wave template. DetailSendPanel.getProfile makes the same choice.
     */
    private MailSettingConfig addTabs() {
        if (Application.getDatabase().getSurveyType().usesCategories()) {
            return MailTemplate.detailReportCategory;
        } else {
            return MailTemplate.detailReportWave;
        }
    }
}
