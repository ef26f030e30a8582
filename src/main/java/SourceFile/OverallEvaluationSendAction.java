/*
 * Job factory for the scheduled overall evaluation mail. createMails reads the job's config and
 * resolves the courses to include. It points the exporter's output directory at a new temp
 * directory and builds one export task, which it wraps in a single OverallEvaluationSendJob. That
 * job later runs the task, mails the file and deletes the temp directory. describeLog turns a
 * stored MailResult back into readable text.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.common.Language;

import java.io.File;
import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class OverallEvaluationSendAction implements JobFactory {
 @Override // SourceFile.JobFactory
 public String getKey() {
  return "send_qp_result";
 }

 @Override // SourceFile.JobFactory
 public String getName() {
  return "Gesamtauswertung versenden";
 }

 @Override // SourceFile.JobFactory
 public String getToolbarId() {
  return "tb_send_overall_evaluation";
 }

 @Override // SourceFile.JobFactory
 public String getDescription() {
  return "Versendet eine Gesamtauswertung für das Projekt";
 }

 public boolean isEnabledByDefault() {
  return true;
 }

 @Override // SourceFile.JobFactory
 @NotNull
 @SneakyThrows
 public List<MailJob> createMails(@NotNull ServerJob job) {
  Evaluation database = job.getEvaluation();
  OverallEvaluationParams params = OverallEvaluationParams.fromJson(job.getConfig());
  // The exporter reads its settings through this overlay store, and the output directory is set on
  // it below.
  LanguageOverlayStore store = new LanguageOverlayStore(new JsonParamStore(params.settings, database));
  Language language = Language.getLanguage(params.languageCode);
  List<Course> categories;
  // A null or empty id list means all courses of the evaluation. Otherwise only ids whose loaded
  // course has a checked id are kept.
  if (params.categoryIds == null || params.categoryIds.isEmpty()) {
   categories = database.getCourses();
  } else {
   categories = StreamEx.of(params.categoryIds).map(num -> Course.loadFromDB2(num)).remove(course -> course.getIdChecked() == null).toList();
  }
  // If no course remains, the job fails with a DataException rather than building a report.
  if (categories.isEmpty()) {
   throw new DataException("Keine " + Course.getTermNamePlural(database) + " gefunden");
  }
  try {
   File createTempDir = TempFiles.createTempDir("qpsendsumresult");
   OverallEvaluationSettings.outputDirectory.setValue(store, createTempDir.getAbsolutePath());
   ActionTask createTask = OverallEvaluationExporter.getInstance().createTask(ProjectContext.create(database, null, language), categories, store);
   // A null task means there is nothing to run. The temp directory is removed here because no send
   // job will own it, and no mail is queued.
   if (createTask == null) {
    TempFiles.deleteTempDir(createTempDir);
    return List.of();
   }
   // From here on the send job owns createTempDir and deletes it after sending.
   OverallEvaluationSendJob sendJob = new OverallEvaluationSendJob(database, params, job.getMailSetting(), job.describe(), createTask, createTempDir);
   return List.of(sendJob);
  } catch (IOException e) {
   throw new DataException(e);
  }
 }

 @Override // SourceFile.JobFactory
 public JobEditorPanel createEditorPanel() {
  return new OverallEvaluationPanel();
 }

 @Override // SourceFile.JobFactory
 public ServerJobState getInitialState() {
  return ServerJobState.ACTIVE;
 }

 @Override // SourceFile.JobFactory
 public Evaluation resolveEvaluation(Evaluation database) {
  return database;
 }

 @Override // SourceFile.JobFactory
 public String describeLog(ServerJobLog log) {
  Json json = new Json();
  MailResult result = json.fromJson(MailResult.class, log.getResult());
  StringBuilder sb = new StringBuilder();
  log.appendEventInfo(sb);
  result.appendFailures(sb);
  result.appendSuccesses(sb);
  return sb.toString();
 }
}
