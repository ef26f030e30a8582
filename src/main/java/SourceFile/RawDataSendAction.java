/*
 * Job factory for the scheduled raw data mail. createMails loads the configured course and asks
 * BaseEvalData.createChecked for data over the evaluation's courses with the configured pending
 * setting. It returns no mails when that gives null, and otherwise returns one RawDataSendJob.
 * isAllowed limits the job to the course stored in its config, and describeLog renders a stored
 * MailResult as text.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RawDataSendAction implements JobFactory {
 @Override // SourceFile.JobFactory
 public String getKey() {
  return "send_qp_rawdata";
 }

 @Override // SourceFile.JobFactory
 public String getName() {
  return "Rohdaten versenden";
 }

 @Override // SourceFile.JobFactory
 public String getToolbarId() {
  return "tb_send_raw_data";
 }

 @Override // SourceFile.JobFactory
 public String getDescription() {
  return "Versendet den Rohdatenexport für eine Welle oder Kategorie";
 }

 @Override // SourceFile.JobFactory
 @NotNull
 public List<MailJob> createMails(@NotNull ServerJob job) {
  RawDataParams params = RawDataParams.fromJson(job.getConfig());
  Evaluation database = job.getEvaluation();
  Course category = Course.loadFromDB2(params.categoryId);
  // The pending flag is read from the job's JSON settings and decides which pending state the
  // check below uses.
  boolean value = RawDataExportSettings.INCLUDE_PENDING.getValue(new JsonParamStore(params.settings, job.getEvaluation()));
  // The check runs over all courses of the evaluation with normal data and report type. A null
  // result means no mail is created for this run.
  if (BaseEvalData.createChecked(job.getEvaluation().getCourses(), PendingState.fromPending(value), null, false, false, DataSourceType.NORMAL, ReportType3.REPORT) == null) {
   return List.of();
  }
  RawDataSendJob sendJob = new RawDataSendJob(database, category, params, job.getMailSetting(), job.describe());
  return List.of(sendJob);
 }

 @Override // SourceFile.JobFactory
 public JobEditorPanel createEditorPanel() {
  return new RawDataExportPanel();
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

 @Override // SourceFile.JobFactory
 public boolean isAllowed(String str, Course course) {
  RawDataParams params = RawDataParams.fromJson(str);
  // True only when the given course equals the one loaded from the config's categoryId.
  return course.equals(Course.loadFromDB2(params.categoryId));
 }
}
