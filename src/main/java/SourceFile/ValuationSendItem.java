/*
 * Mails one course's teacher details as PDF to the lecturers picked by SpecificDetailResultsJob.
 * The constructor copies the settings from DetailResultsData and the job. send configures and runs
 * a ValuationMailer and remembers who received results. saveSettings then records those recipients
 * as sent in the job config.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Sends detail results of a single course, via. mail to teachers.
 *
 * @see SpecificDetailResultsJob
 */
class ValuationSendItem implements MailJob {

    final Course course;
    final List<Person> recipients;
    private final boolean skipEmpty;
    private final boolean sendAttachments;
    private final String title;
    private final String folderName;
    final MailSetting mailSetting;
    private final String fileName;
    final String typeName;
    @Nullable private final List<String> extraRecipients;
    /**
     * Set by send; it is null until then, and saveSettings does nothing while it is null or empty.
     */
    private List<Person> sentRecipients;

    ValuationSendItem(final Course course, final List<Person> recipients, final DetailResultsData state, final ServerJob job) {
        this.course = course;
        this.recipients = recipients;
        this.skipEmpty = state.isSkipEmpty();
        this.sendAttachments = state.isSendAttachments();
        this.title = state.title;
        this.folderName = state.folderName;
        this.mailSetting = job.getMailSetting();
        this.fileName = state.getAttachmentFilename();
        this.typeName = job.describe();
        this.extraRecipients = state.extraRecipients;
    }

    @Override
    public @Nullable Integer getId() {
        return this.course.getIdChecked();
    }

    @Override
    public MailResult send(final ProgressReporter2 reporter) {
        // Stops before any mail is built when the run has been cancelled.
        reporter.checkCanceled("Versand abgebrochen");
        final ValuationMailer mailer = new ValuationMailer(this);
        mailer.setTargets(List.of(this.course));
        mailer.setOutputFormat(ResultFormat.PDF);
        mailer.setRecipientMode(this.sendAttachments, this.skipEmpty);
        // The extra recipients go in copy; the file name pattern names the attached results.
        mailer.setCcs(this.extraRecipients);
        mailer.setSubject(this.title);
        mailer.setBody(this.folderName);
        mailer.setSubjectKey(this.fileName);
        mailer.setIncludeTypeOne(true);
        mailer.setProgressListener(reporter.getProgressListener());
        mailer.execute();
        // The mail setting counts as successful only when no recipient failed.
        if (mailer.getFailedRecipients().isEmpty()) {
            this.mailSetting.markSuccessful();
        }
        // Kept for saveSettings, which marks these people's pending groups as sent.
        this.sentRecipients = mailer.getResults();
        return new MailResult(mailer);
    }

    @Override
    public void saveSettings(final ServerJob job) {
        if (this.sentRecipients == null || this.sentRecipients.isEmpty()) {
            return;
        }
        // Rereads the current job config instead of the state passed to the constructor, so
        // changes persisted since then are kept.
        final var data = DetailResultsData.fromJson(job.getConfig());
        data.markSentTeachers(this.course, this.sentRecipients);
        job.setConfig(DetailResultsData.toJson(data));
        job.persistChanges();
    }


}
