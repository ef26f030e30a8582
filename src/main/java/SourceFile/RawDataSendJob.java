/*
 * Exports one course's raw data into a temporary directory, zips it and mails the archive. send
 * takes the job's export settings and points the export output at the temporary directory, then
 * runs the exporter. It builds the attachment name, subject and body by filling project
 * placeholders and then course placeholders. The mail goes to the configured labels with the extra
 * recipients in copy, and the temporary directory is removed whether or not the export and mail
 * succeed.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Nullable;

public class RawDataSendJob implements MailJob {

	private String subject;
	private Evaluation survey;
	private Course recipient;
	private RawDataParams config;
	private MailSetting mailSetting;
	private File tempDir;

	RawDataSendJob(Evaluation survey, Course recipient, RawDataParams config, MailSetting mailSetting, String caption) {
		this.survey = survey;
		this.recipient = recipient;
		this.config = config;
		this.mailSetting = mailSetting;
		subject = caption;
	}

	@Override
	@Nullable
	public Integer getId() {
		return null;
	}

	@Override
	@SneakyThrows
	public MailJobResult send(ProgressReporter2 reporter) {
		tempDir = TempFiles.createTempDir("qpsendraw");

		// The new object is built from every top-level key of config.settings, so the output
		// overrides below are set on it rather than on the job's parameters.
		JSONObject jsonObject = new JSONObject(config.settings, JSONObject.getNames(config.settings));
		MultiLanguageJsonStore store = new MultiLanguageJsonStore(jsonObject, survey, survey.getLanguageSettings());

		RawDataExportSettings.OUTPUT_DIRECTORY.setValue(store, tempDir.getAbsolutePath());
		RawDataExportSettings.ABSOLUTE_PATH.setValue(store, false);

		ActionTask task = RawDataExporter.getInstance()
			.createTask(ProjectContext.create(survey), List.of(recipient), store);
		task.setProgressListener(reporter.getProgressListener());

		try {
			task.execute();
			File file = TempFiles.createTempFile("rawdataapi", "zip");
			// Entries are stored relative to the temporary directory. The directory is deleted
			// right after zipping, and the finally block deletes it again if an earlier step
			// fails.
			ZipUtil.zipFilesWithBase(file, Stuff.listFiles(this.tempDir).toArray(new File[0]), this.tempDir, null, 0, 0);
			TempFiles.deleteTempDir(tempDir);

			String fileName = SettingSupport.fillProject(config.filenamePattern, survey);
			fileName = SettingSupport.fillSurveyFields(recipient, (Participant) null, fileName);

			MailAttachment attachment = new MailAttachment(file, Stuff.withExtension(fileName, "zip"));

			CancelableMailSendJob job = new CancelableMailSendJob(mailSetting, reporter);

			job.formatAddress(subject);
			job.addCopyRecipients(config.extraRecipients);
			job.setRecipients(config.labels);
			job.setProgressListener(reporter.getProgressListener());


			String title = SettingSupport.fillProject(config.title, survey);
			title = SettingSupport.fillSurveyFields(recipient, (Participant) null, title);

			String body = SettingSupport.fillProject(config.folderName, survey);
			body = SettingSupport.fillSurveyFields(recipient, (Participant) null, body);

			job.setSubject(title);
			job.setBody(body);
			job.addAttachment(attachment);
			job.execute();

			if (job.isSuccessful()) {
				mailSetting.markSuccessful();
			}

			return new MailResult(job);
		} catch (DataException | IOException ex) {
			throw new DataException(ex);
		} finally {
			deleteTempDir();
		}
	}

	private void deleteTempDir() {
		TempFiles.deleteTempDir(tempDir);
	}

}
