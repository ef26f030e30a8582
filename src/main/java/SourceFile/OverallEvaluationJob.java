package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Delivers one generated report for a single course by mail. send runs the prepared ActionTask and
 * attaches its first result file under a name built from the settings' filename pattern. It then
 * sends a mail whose recipients, CCs, subject and body come from DetailSendSettings, with project
 * and survey placeholders filled in for that course. The temp directory passed in is deleted when
 * send ends, on success or failure, so the task output can only be used inside send.
 */
public class OverallEvaluationJob implements MailJob {
 private final ActionTask task;
 private final File tempDir;
 private final Evaluation evaluation;
 private final Course course;
 private final ResultFormat documentType;
 private final DetailSendSettings settings;
 private final MailSetting mailSetting;
 private final String jobDescription;

 OverallEvaluationJob(Evaluation evaluation, Course course, DetailSendSettings settings, MailSetting mailSetting, String jobDescription, ActionTask task, File tempDir, ResultFormat documentType) {
  this.evaluation = evaluation;
  this.course = course;
  this.settings = settings;
  this.mailSetting = mailSetting;
  this.jobDescription = jobDescription;
  this.task = task;
  this.tempDir = tempDir;
  this.documentType = documentType;
 }

 @Override
 @Nullable
 public Integer getId() {
  // This job carries no id of its own.
  return null;
 }

 @Override
 public MailJobResult send(ProgressReporter2 reporter) throws DataException {
  try {
   this.task.setProgressListener(reporter.getProgressListener());
   this.task.execute();
   List<ResultFile> resultFilesProduced = this.task.getResultFilesProduced();
   MailAttachment attachment = null;
   // Only the first produced file is attached; any further result files are not attached.
   if (!resultFilesProduced.isEmpty()) {
    // Placeholders are filled in two passes: project fields first, then survey fields for this
    // course with no participant. Subject and body below use the same order.
    String fillProject = SettingSupport.fillProject(this.settings.filenamePattern, this.evaluation);
    String fillSurveyFields = SettingSupport.fillSurveyFields(this.course, (Participant) null, fillProject);
    File file = resultFilesProduced.get(0).getFile();
    attachment = new MailAttachment(file, Stuff.toFileName(fillSurveyFields, this.documentType.getExtension()));
   }
   if (attachment == null) {
    throw new DataException("Konnte Anhang nicht erzeugen");
   }
   CancelableMailSendJob mailSendJob = new CancelableMailSendJob(this.mailSetting, reporter);
   mailSendJob.formatAddress(this.jobDescription);
   mailSendJob.setRecipients(this.settings.columns);
   mailSendJob.setCcs(this.settings.extraRecipients);
   String fillProject2 = SettingSupport.fillProject(this.settings.title, this.evaluation);
   String fillSurveyFields2 = SettingSupport.fillSurveyFields(this.course, (Participant) null, fillProject2);
   String fillProject3 = SettingSupport.fillProject(this.settings.folderName, this.evaluation);
   String fillSurveyFields3 = SettingSupport.fillSurveyFields(this.course, (Participant) null, fillProject3);
   mailSendJob.setSubject(fillSurveyFields2);
   mailSendJob.setBody(fillSurveyFields3);
   mailSendJob.addAttachment(attachment);
   mailSendJob.setProgressListener(reporter.getProgressListener());
   mailSendJob.execute();
   // The mail setting is marked successful only when the send job reports recipients.
   if (mailSendJob.hasRecipients()) {
    this.mailSetting.markSuccessful();
   }
   return new MailResult(mailSendJob);
  } finally {
   TempFiles.deleteTempDir(this.tempDir);
  }
 }
}
