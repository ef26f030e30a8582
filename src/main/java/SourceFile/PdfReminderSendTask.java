/*
 * Sends one course's results as a PDF mail through PdfReminderGenerator and records who received
 * it. The constructor takes everything it needs from the job and its TokenMailState. send runs the
 * generator and keeps its results. saveSettings relies on send having run first and writes those
 * recipients back into the job's stored state as used token assignments.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Mail job that sends the PDF reminder of one course to the given recipients.
 */
class PdfReminderSendTask implements MailJob {
	final Course course;
	final List<Person> recipients;
	private final boolean includeCover;
	private final boolean includeTable;
	private final String subject;
	private final String body;
	final MailSetting session;
	private final String fileName;
	final String typeName;
	@Nullable
	private List<String> filterIds;
	private List<Person> sentRecipients;

	PdfReminderSendTask(Course course, List<Person> recipients, ServerJob job, TokenMailState config) {
		this.course = course;
		this.recipients = recipients;
		includeCover = config.isLogEnabled();
		includeTable = config.isSendCopy();
		subject = config.title;
		body = config.folderName;
		session = job.getMailSetting();
		fileName = config.getAttachmentFilename();
		typeName = job.describe();
		filterIds = config.extraRecipients;
	}

	@Nullable
	@Override
	public Integer getId() {
		return course.getIdChecked();
	}

	@Override
	public MailJobResult send(ProgressReporter2 reporter) {
		reporter.checkCanceled("Versand abgebrochen");

		PdfReminderGenerator task = new PdfReminderGenerator(this);
		task.setTargets(List.of(course));
		task.setOutputFormat(ResultFormat.PDF);
		task.setRecipientMode(includeTable, includeCover);
		// The extra recipients of the job's settings go in copy.
		task.setCcs(filterIds);
		task.setSubject(subject);
		task.setBody(body);
		// The subject key is the file name pattern of the attached results.
		task.setSubjectKey(fileName);
		task.setIncludeTypeOne(true);
		task.setProgressListener(reporter.getProgressListener());
		task.execute();

		// The mail setting is marked successful only when no recipient failed.
		if (task.getFailedRecipients().isEmpty()) {
			session.markSuccessful();
		}

		sentRecipients = task.getResults();

		return new MailResult(task);
	}

	@Override
	public void saveSettings(ServerJob job) {
		// Nothing is written when send has not run or reached nobody.
		if (sentRecipients == null || sentRecipients.isEmpty()) {
			return;
		}

		TokenMailState config = TokenMailState.fromJson(job.getConfig());
		// markUsed promotes the pending recipient groups of the sent persons into the course's
		// token assignments; the state is then serialized and persisted.
		config.markUsed(course, sentRecipients);
		job.setConfig(TokenMailState.toJson(config));
		job.persist();
	}
}
