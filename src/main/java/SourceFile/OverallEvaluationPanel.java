/*
 * Editor panel for a scheduled job that mails an overall evaluation. It builds the mail, execution
 * and advanced tabs. applyJobSettings loads a stored job's JSON config into those tabs, and
 * getTitle writes the panel state back into that config and returns it as JSON. The details table
 * is a ParamSetEditor over the overall evaluation exporter's settings; the settings dialog and
 * OverallEvaluationContext share it, and the context reads its language. The create*Tab methods
 * must run before applyJobSettings or getTitle, because those methods use the panels and the table
 * that the tabs create.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.time.Instant;
import java.util.List;

import javax.swing.JButton;

import net.miginfocom.layout.CC;

import one.util.streamex.StreamEx;

public class OverallEvaluationPanel extends JobEditorPanel {
 private EmailPanel emailPanel;
 private NotificationSettingsPanel notificationPanel;
 private SurveyOptionsPanel optionsPanel;
 /**
  * Package-private so that OverallEvaluationContext can read its language. It is null until
  * createAdvancedTab runs.
  */
 ParamSetEditor detailsTable;
 private final ProjectContext projectContext = new OverallEvaluationContext(this);

 @Override // SourceFile.JobEditorPanel
 protected void applyJobSettings(ServerJob job) {
  // fromJson has already moved legacy top-level values into params.settings before they are read
  // here.
  OverallEvaluationParams params = OverallEvaluationParams.fromJson(job.getConfig());
  // A missing language code falls back to the default language.
  Language language = params.languageCode == null ? Language.getDefaultLanguage() : Language.getLanguage(params.languageCode);
  Evaluation evaluation = this.projectContext.getProject();
  // Mail fields are pushed only when the job already has a config. Otherwise the mail panel keeps
  // whatever it already holds.
  if (job.getConfig() != null) {
   this.emailPanel.setToAddresses(params.labels);
   this.emailPanel.setCcAddresses(params.extraRecipients);
   this.emailPanel.setSubject(params.title);
   this.emailPanel.setBody(params.folderName);
  }
  // A null or empty settings object is seeded from the exporter's columns for this project and
  // language, so the table is not built from empty JSON.
  if (params.settings == null || params.settings.length() == 0) {
   params.settings = JsonLanguageParamStore.toJsonForLanguage(OverallEvaluationExporter.getInstance().getColumns(this.projectContext, null), evaluation, language);
  }
  this.notificationPanel.setNextRun(job.getNextCollect());
  this.notificationPanel.setRepeatInterval(job.getInterval());
  this.notificationPanel.updateStatusFromEvent(job);
  JsonLanguageParamStore store = new JsonLanguageParamStore(params.settings, evaluation, language);
  // The table is rebuilt from the store first and then from the evaluation, and its language is
  // set after both.
  this.detailsTable.rebuild(store);
  this.detailsTable.rebuild(evaluation);
  this.detailsTable.setLanguage(language);
  if (params.categoryIds == null) {
   this.optionsPanel.setBlacklistItems(List.of());
  } else {
   // Ids whose loaded course has no checked id are dropped from the selection.
   this.optionsPanel.setBlacklistItems(StreamEx.of(params.categoryIds).map(num -> Course.loadFromDB2(num)).filter(course -> course.getIdChecked() != null).toList());
  }
  this.optionsPanel.refreshBlacklistCount();
  this.emailPanel.reloadConfigs();
  this.emailPanel.setMailConfig(job.getMailSetting());
 }

 @Override // SourceFile.JobEditorPanel
 protected Integer getRepeatCount() {
  return this.notificationPanel.getRepeatInterval();
 }

 @Override // SourceFile.JobEditorPanel
 protected Instant getStartTime() {
  return this.notificationPanel.getNextRun();
 }

 @Override // SourceFile.JobEditorPanel
 protected String getTitle() {
  // Saves the job first so that its config can be read back, then overlays the panel's values on
  // that config. It returns the updated config as JSON.
  ServerJob job = getJob();
  job.save();
  OverallEvaluationParams params = OverallEvaluationParams.fromJson(job.getConfig());
  params.title = this.emailPanel.getSubject();
  params.folderName = this.emailPanel.getBody();
  params.labels = this.emailPanel.getToAddresses();
  params.extraRecipients = this.emailPanel.getCcAddresses();
  List<Course> blacklistItems = this.optionsPanel.getBlacklistItems();
  // An empty selection is stored as null, which OverallEvaluationSendAction.createMails treats as
  // all courses of the project.
  if (blacklistItems == null || blacklistItems.isEmpty()) {
   params.categoryIds = null;
  } else {
   params.categoryIds = StreamEx.of(blacklistItems).map(course -> course.getIdChecked()).toList();
  }
  Evaluation evaluation = Application.getDatabase();
  if (params.settings == null) {
   params.settings = new JSONObject();
  }
  // Settings are saved for the table's current language, and that language's two-letter code is
  // stored so that applyJobSettings can restore it.
  Language language = this.detailsTable.getLanguage();
  JsonLanguageParamStore store = new JsonLanguageParamStore(params.settings, evaluation, language);
  this.detailsTable.saveTo(store);
  params.languageCode = language.getTwoLetterCode();
  return OverallEvaluationParams.toJson(params);
 }

 @Override // SourceFile.JobEditorPanel
 public String getValidationError() {
  // Returns the first error found, checking the base class, then the mail panel, then the next-run
  // time. Null means the input is valid.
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
  MailSettingConfig template = MailTemplate.overallReport;
  this.emailPanel = new EmailPanel().addConfiguration().addRecipients().addCcRecipients().setSubjectTemplate(template, List.of("project")).setBodyTemplate(template, List.of("project")).addEditorPanel(template);
  return this.emailPanel;
 }

 @Override // SourceFile.JobEditorPanel
 protected NotificationSettingsPanel createExecutionTab() {
  this.notificationPanel = new NotificationSettingsPanel().addNextRunAndRepeatRows().addStatusRow();
  return this.notificationPanel;
 }

 @Override // SourceFile.JobEditorPanel
 protected SurveyOptionsPanel createAdvancedTab() {
  String termNamePlural = Course.getTermNamePlural(Application.getDatabase());
  this.optionsPanel = new SurveyOptionsPanel().addListRow("Einbezogene " + termNamePlural, "Bearbeiten");
  this.optionsPanel.add(GuiFactory.createLabel2("Wenn Sie hier keine " + termNamePlural + " auswählen, werden in der versandten Gesamtauswertung alle " + termNamePlural + " einbezogen."), new CC().spanX());
  ExportSpec exportSpec = OverallEvaluationExporter.getInstance();
  List columns = exportSpec.getColumns(this.projectContext, null);
  // The output directory is taken out of the editable columns; the send action sets it to a new
  // temp directory on each run.
  columns.remove(OverallEvaluationSettings.outputDirectory);
  // Validation runs against all courses of the current project, not the courses chosen in the
  // options panel.
  this.detailsTable = new ParamSetEditor(columns, null, paramStore -> exportSpec.getValidations(this.projectContext, this.projectContext.getCurrentProject().getCourses(), paramStore), exportSpec.getWarnings());
  JButton createButton = GuiFactory.createButton("Einstellungen");
  this.optionsPanel.add(GuiFactory.createLabel2("Gesamtauswertung"), new CC().sizeGroupX("labels"));
  this.optionsPanel.add(createButton, new CC().wrap());
  // The dialog edits this same detailsTable instance, so its changes are what getTitle saves.
  createButton.addActionListener(actionEvent -> ActionRunner.execute(new OverallEvaluationSettingsDialog(detailsTable, projectContext, projectContext.getCurrentProject().getCourses())));
  return this.optionsPanel;
 }
}
