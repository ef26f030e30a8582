/*
 * Delivers one overall evaluation by mail. send runs the prepared export task, attaches its first
 * result file, and mails it with a subject and body filled from project placeholders in the stored
 * params. The temp directory holding the task output is deleted when send ends, whether it returns
 * or throws.
 */
package SourceFile;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OverallEvaluationSendJob implements MailJob {
 private final ActionTask task;
 private final File tempDir;
 private final Evaluation evaluation;
 private final OverallEvaluationParams params;
 private final MailSetting mailSetting;
 private final String jobDescription;

 public OverallEvaluationSendJob(Evaluation evaluation, OverallEvaluationParams params, MailSetting mailSetting, String jobDescription, ActionTask task, File tempDir) {
  this.evaluation = evaluation;
  this.params = params;
  this.mailSetting = mailSetting;
  this.jobDescription = jobDescription;
  this.task = task;
  this.tempDir = tempDir;
 }

 @Override
 @Nullable
 public Integer getId() {
  return null;
 }

 @Override
 public MailJobResult send(ProgressReporter2 reporter) throws DataException {
  try {
   this.task.setProgressListener(reporter.getProgressListener());
   this.task.execute();
   List<ResultFile> resultFilesProduced = this.task.getResultFilesProduced();
   // Having no result file counts as a failure, so a mail is never sent without the attachment.
   if (resultFilesProduced.isEmpty()) {
    throw new DataException("Konnte Anhang nicht erzeugen");
   }
   MailAttachment attachment = new MailAttachment(resultFilesProduced.get(0));
   CancelableMailSendJob mailSendJob = new CancelableMailSendJob(this.mailSetting, reporter);
   mailSendJob.setProgressListener(reporter.getProgressListener());
   mailSendJob.formatAddress(this.jobDescription);
   mailSendJob.setRecipients(this.params.extraRecipients);
   mailSendJob.setCcs(this.params.labels);
   // Only project placeholders are filled here; there is no survey-field pass.
   mailSendJob.setSubject(SettingSupport.fillProject(this.params.title, this.evaluation));
   mailSendJob.setBody(SettingSupport.fillProject(this.params.folderName, this.evaluation));
   mailSendJob.addAttachment(attachment);
   mailSendJob.execute();
   // Success is recorded only when the send job has recipients.
   if (mailSendJob.hasRecipients()) {
    this.mailSetting.markSuccessful();
   }
   return new MailResult(mailSendJob);
  } finally {
   TempFiles.deleteTempDir(this.tempDir);
  }
 }
}
