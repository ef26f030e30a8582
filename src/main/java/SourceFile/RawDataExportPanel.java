/*
 * Editor panel for a scheduled job that mails a raw data export for one selected course.
 * applyJobSettings loads a stored RawDataParams config into the mail, execution and advanced tabs.
 * getTitle saves the job, copies the panel state into its config and returns that config as JSON.
 * Export settings live in a ParamSetEditor built from the raw data exporter's columns and are
 * loaded and saved only for the default language. RawDataSettingsDialog and RawDataExportContext
 * reach the table through package-private fields, and the create*Tab methods must run before
 * anything uses them.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.time.Instant;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public class RawDataExportPanel extends JobEditorPanel {
 private EmailPanel emailPanel;
 private NotificationSettingsPanel notificationPanel;
 private SurveyOptionsPanel optionsPanel;
 private ValueComboBox<Course> courseSelector;
 /**
  * Package-private for RawDataSettingsDialog and RawDataExportContext. It is null until
  * createAdvancedTab runs.
  */
 ParamSetEditor detailsTable;
 final ProjectContext projectContext = new RawDataExportContext(this);

 @Override // SourceFile.JobEditorPanel
 protected void applyJobSettings(ServerJob job) {
  this.notificationPanel.setNextRun(job.getNextCollect());
  this.notificationPanel.setStatusActive(job.getState().equals(ServerJobState.ACTIVE));
  JSONObject jSONObject = new JSONObject();
  // A job without a config only gets its type's trigger, and the settings table is then built from
  // an empty JSON object.
  if (job.getConfig() == null) {
   this.notificationPanel.setTrigger(job.getType().getTrigger());
  } else {
   RawDataParams params = RawDataParams.fromJson(job.getConfig());
   this.emailPanel.setToAddresses(params.labels);
   this.emailPanel.setCcAddresses(params.extraRecipients);
   this.emailPanel.setSubject(params.title);
   this.emailPanel.setBody(params.folderName);
   this.courseSelector.setValueKeepingSelection(Course.loadFromDB2(params.categoryId));
   jSONObject = params.settings;
  }
  this.notificationPanel.setNextRun(job.getNextCollect());
  this.notificationPanel.setRepeatInterval(job.getInterval());
  this.notificationPanel.updateStatusFromEvent(job);
  Evaluation database = Application.getDatabase();
  // Loading here and saving in getTitle both use a store limited to the default language.
  this.detailsTable.rebuild(new MultiLanguageJsonStore(jSONObject, database, List.of(Language.getDefaultLanguage())));
  this.detailsTable.rebuild(database);
  this.emailPanel.reloadConfigs();
  this.emailPanel.setMailConfig(job.getMailSetting());
 }

 @Override // SourceFile.JobEditorPanel
 protected Instant getStartTime() {
  return this.notificationPanel.getNextRun();
 }

 @Override // SourceFile.JobEditorPanel
 protected Integer getRepeatCount() {
  return this.notificationPanel.getRepeatInterval();
 }

 @Override // SourceFile.JobEditorPanel
 protected String getTitle() {
  ServerJob job = getJob();
  job.save();
  RawDataParams params = RawDataParams.fromJson(job.getConfig());
  params.title = this.emailPanel.getSubject();
  params.folderName = this.emailPanel.getBody();
  params.labels = this.emailPanel.getToAddresses();
  params.extraRecipients = this.emailPanel.getCcAddresses();
  // The selector must hold a course, since that course's checked id is stored as categoryId.
  params.categoryId = this.courseSelector.getValue().getIdChecked();
  Evaluation database = Application.getDatabase();
  if (params.settings == null) {
   params.settings = new JSONObject();
  }
  MultiLanguageJsonStore store = new MultiLanguageJsonStore(params.settings, database, List.of(Language.getDefaultLanguage()));
  this.detailsTable.saveTo(store);
  // After saving, the browser filename pattern is also copied out of the store into
  // params.filenamePattern.
  params.filenamePattern = RawDataExportSettings.BROWSER_FILENAME_PATTERN.getValue(store);
  return RawDataParams.toJson(params);
 }

 @Override // SourceFile.JobEditorPanel
 public String getValidationError() {
  String str = super.getValidationError();
  if (str != null) {
   return str;
  }
  if (this.emailPanel.getValidationError() != null) {
   return this.emailPanel.getValidationError();
  }
  if (this.notificationPanel.getNextRunError() != null) {
   return this.notificationPanel.getNextRunError();
  }
  return null;
 }

 @Override // SourceFile.JobEditorPanel
 protected MailSetting getSchedule() {
  return this.emailPanel.getMailSetting();
 }

 @Override // SourceFile.JobEditorPanel
 protected EmailPanel createMailTab() {
  MailSettingConfig template = addTabs();
  // The placeholders offered for subject and body are the survey keys of the current database.
  this.emailPanel = new EmailPanel().addConfiguration().addRecipients().addCcRecipients().setSubjectTemplate(template, SettingSupport.surveyKeys(Application.getDatabase(), false)).setBodyTemplate(template, SettingSupport.surveyKeys(Application.getDatabase(), false)).addEditorPanel(template);
  return this.emailPanel;
 }

 @Override // SourceFile.JobEditorPanel
 protected NotificationSettingsPanel createExecutionTab() {
  this.notificationPanel = new NotificationSettingsPanel().addNextRunAndRepeatRows().addStatusRow();
  return this.notificationPanel;
 }

 @Override // SourceFile.JobEditorPanel
 protected SurveyOptionsPanel createAdvancedTab() {
  this.optionsPanel = new SurveyOptionsPanel();
  JLabel createLabel2 = GuiFactory.createLabel2(Course.getTermName());
  Evaluation database = Application.getDatabase();
  this.courseSelector = new RawDataWaveSelector(this, database);
  this.optionsPanel.add(createLabel2, new CC().sizeGroupX("labels"));
  this.optionsPanel.add(this.courseSelector, new CC().pushX().grow().wrap());
  ExportSpec exportSpec = RawDataExporter.getInstance();
  // Columns and validations are requested for RawDataExporter.NONE_SELECTION rather than for the
  // chosen course.
  List columns = exportSpec.getColumns(this.projectContext, RawDataExporter.NONE_SELECTION);
  // Output directory and absolute path are not editable here, and the browser filename pattern is
  // inserted as the first row.
  columns.remove(RawDataExportSettings.OUTPUT_DIRECTORY);
  columns.remove(RawDataExportSettings.ABSOLUTE_PATH);
  columns.add(0, RawDataExportSettings.BROWSER_FILENAME_PATTERN);
  this.detailsTable = new ParamSetEditor(columns, null, paramStore -> RawDataExporter.getInstance().getValidations(this.projectContext, RawDataExporter.NONE_SELECTION, paramStore), null);
  JButton createButton = GuiFactory.createButton("Einstellungen");
  this.optionsPanel.add(GuiFactory.createLabel2("Rohdatenexport"), new CC().sizeGroupX("labels"));
  this.optionsPanel.add(createButton, new CC().wrap());
  // The dialog reaches detailsTable and projectContext through this panel.
  createButton.addActionListener(actionEvent -> ActionRunner.execute(new RawDataSettingsDialog(this)));
  return this.optionsPanel;
 }

 /**
  * Picks the mail template by database mode: the category template when the mode is enabled,
  * otherwise the wave template.
  */
 private MailSettingConfig addTabs() {
  if (Application.getDatabase().getMode().isEnabled()) {
   return MailTemplate.rawExportCategory;
  }
  return MailTemplate.rawExportWave;
 }
}
