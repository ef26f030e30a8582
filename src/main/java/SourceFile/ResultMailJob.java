/*
 * Mails each course's lecturer a personal result mail. execute first runs the attachment provider
 * to completion and then calls sendMail. It then walks the courses from configure, which must be
 * called before execute. Per course it checks cancellation, sets the course as context, and
 * attaches the provider's output file and the optional extra attachment. Lecturers without a
 * usable address are recorded as failures. After every send attempt it waits delaySeconds.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

/**
 * Action zum Verschicken von auswertungsbezogenen E-Mails an Personen.
 *
 */
public class ResultMailJob extends MailAction {

    private final PermutationQuestionnaireTask attachmentProvider;
    private List<Course> results;
    /**
     * Zero means no pause between mails.
     */
    private int delaySeconds;
    private MailAttachment tokenAttachment;

    public ResultMailJob(PermutationQuestionnaireTask attachmentProvider) {
        this.attachmentProvider = attachmentProvider;
    }

    @Override
    protected String replaceVariables(String message, Course context, Person recipient) {
        // The recipient is not used; placeholders are filled from the course alone.
        return SettingSupport.fillParticipant(context, message);
    }

    @Override
    public void execute() throws ImportException, DataException {
        // Runs synchronously before any mail, so getOutputFile can be asked per course in the
        // loop.
        ActionRunner.executeNow(this.attachmentProvider);

        this.sendMail();

        int i = 0;
        for (Course course : this.results) {
            this.checkCanceled();
            this.setContext(course);

            String recipientName = course.getLecturer().getDisplayName();
            // An empty display name falls back to the email address for the progress text.
            if (recipientName.isEmpty()) {
                recipientName = course.getLecturer().getEmail();
            }

            i++;
            // Reports the count of courses reached, e.g. 1 of 5 for the first, rather than a
            // percentage.
            this.fireProgress(i, this.results.size(), "Einzelergebnisse an Prüflinge senden", recipientName);

            Person p = course.getLecturer();
            if (!Stuff.hasText(p.getEmail())) {
                this.addFailure(p.getDisplayName(), p.getEmail());
                // Skipped courses add a failure and do not wait for the delay.
                continue;
            }

            this.putAddressName(p.getEmail(), p.getDisplayName());
            InternetAddress internetAddress = SettingSupport.toInternetAddress(p.getEmail(), p.getDisplayName());
            if (internetAddress == null) {
                this.addFailure(p.getDisplayName(), p.getEmail());
                continue;
            }
            this.mailer.setToAddresses(internetAddress);

            try {
                // The attachment list is rebuilt for every course, so each mail carries only its
                // own result file plus the shared extra attachment.
                List<MailAttachment> attachmentFiles = new ArrayList<>();

                // optional attach result file
                File attachResults = this.attachmentProvider.getOutputFile(course);
                // Null means the provider has no file for this course, and the mail goes without
                // one.
                if (attachResults != null) {
                    attachmentFiles.add(new MailAttachment(attachResults));
                }

                // optional zusätzlichen Anhang anhängen
                if (this.tokenAttachment != null) {
                    attachmentFiles.add(this.tokenAttachment);
                }

                this.mailer.addAttachments(attachmentFiles);
            } catch (MessagingException e) {
                throw new ImportException(e);
            }

            this.setPerson(p);
            String message = this.sendOne();
            // Only a null or empty result from sendOne counts as sent and is logged on the person.
            if (Stuff.isNullOrEmpty(message) && Initializer.isFeatureAllowed(Feature.MAIL_LOG_FILES)) {
                p.addMail(course, MailKind.RESULTS, this.mailer.getSentDate(), null);
            }

            try {
                // Also runs after a failed send and after the last course; an interrupt is
                // swallowed and the loop goes on.
                Thread.sleep(this.delaySeconds * 1000);
            } catch (InterruptedException e) {
                // ignore
            }
        }
        this.throwIfFailed();
        this.clearMessage();
    }

    @Override
    public String getName() {
        return "Einzelergebnisse per E-Mail an Prüflinge senden";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    /**
     * Konfiguriert das Verschicken der Einzelergebnisse.
     *
     * @param results         Liste der Kurse, für die E-Mails verschickt werden sollen.
     * @param delaySeconds    Zeit zwischen dem Versenden zweier E-Mails in Sekunden
     * @param tokenAttachment zusätzlicher Anhang. Wenn <code>null</code>, so wird dieser ignoriert.
     */
    public void configure(List<Course> results, int delaySeconds, MailAttachment tokenAttachment) {
        this.results = results;
        this.tokenAttachment = tokenAttachment;
        this.delaySeconds = delaySeconds;
    }
}
