/*
 * Mails the shared attachments to the lecturer of each course set through setRecipients, which
 * must be called before execute. Placeholders are filled from the course, and cancellation is
 * checked before every course. A blank address is recorded as a failure, and an address that
 * cannot be converted is skipped silently. A send is logged as a TOKEN mail only when sendOne
 * returns null or empty text and the feature is allowed.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

public class TokenMailJob extends MailAction {

    private List<Course> recipients;

    @Override
    protected String replaceVariables(String message, Course context, Person recipient) {
        // The recipient is not used; placeholders are filled from the course alone.
        return SettingSupport.fillParticipant(context, message);
    }

    @Override
    public void execute() throws DataException {
        this.sendMail();

        int count = this.recipients.size();
        int i = 0;
        for (Course c : this.recipients) {
            this.checkCanceled();
            this.setContext(c);

            // The post-increment gives the share before each course, e.g. 0, 50 for two courses.
            int progress = (int) (i++ * 1.0 / count * 100.0);
            String recipientName = c.getLecturer().getDisplayName();
            // An empty display name falls back to the email address for the progress text.
            if (recipientName.isEmpty()) {
                recipientName = c.getLecturer().getEmail();
            }
            this.fireProgress(progress, "E-Mail an Prüflinge senden", recipientName);
            Person p = c.getLecturer();
            String adr;
            adr = p.getEmail();

            if (!Stuff.hasText(adr)) {
                this.addFailure(p.getDisplayName(), adr);
                continue;
            }

            this.putAddressName(adr, p.getDisplayName());
            InternetAddress internetAddress = SettingSupport.toInternetAddress(adr, p.getDisplayName());
            // Skipped without recording a failure, unlike a blank address.
            if (internetAddress == null) {
                continue;
            }
            this.mailer.setToAddresses(internetAddress);
            this.setPerson(p);
            try {
                this.mailer.addAttachments(this.attachments);
            } catch (MessagingException e) {
                throw new ImportException("Attachment failed.", e);
            }
            String message = this.sendOne();
            if (Stuff.isNullOrEmpty(message) && Initializer.isFeatureAllowed(Feature.MAIL_LOG_FILES)) {
                p.addMail(c, MailKind.TOKEN, this.mailer.getSentDate(), null);
            }
        }
        this.throwIfFailed();
        this.clearMessage();
    }

    @Override
    public String getName() {
        return "Zugang an Prüflinge";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Override
    public boolean cancelable() {
        return true;
    }

    public void setRecipients(List<Course> recipients) {
        this.recipients = recipients;
    }
}
