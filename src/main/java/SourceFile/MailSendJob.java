/*
 * Sends the prepared mail separately to each address in toAddresses, with the shared attachments.
 * execute first calls sendMail, and then, for each address, reports progress, sets it as the only
 * recipient and calls sendOne. A null or empty result from sendOne counts as success and may add a
 * mail entry to matching persons of the current project. clearMessage and the final 100% report
 * run only if throwIfFailed returns normally.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;

public class MailSendJob extends MailAction {

    private static final Logger LOG = Logger.getLogger(MailSendJob.class.getName());

    @Override
    public void execute() throws DataException {
        this.sendMail();

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "my hashcode: " + this.hashCode());
            LOG.log(Level.FINE, "Maile an " + this.toAddresses.size() + " Empfaenger");
        }

        // Decided once before the loop; subclasses can turn the person entries off through
        // shouldLogSent.
        boolean logSuccessfulMails = this.shouldLogSent() && Application.hasProject();

        for (int i = 0; i < this.toAddresses.size(); i++) {
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "sende Mail #" + i);
            }

            // Reported before each send, so with 4 addresses the steps are 0, 25, 50 and 75, and
            // 100 follows after the loop.
            this.fireProgress((int) ((double) i / this.toAddresses.size() * 100.0), getName(), "Versenden.");
            this.mailer.setToAddresses(new String[]{this.toAddresses.elementAt(i)});
            try {
                this.mailer.addAttachments(this.attachments);
            } catch (MessagingException e) {
                throw new ImportException("Could not attach files", e);
            }
            String s = this.sendOne();
            if (logSuccessfulMails && Stuff.isNullOrEmpty(s) && Initializer.isFeatureAllowed(Feature.MAIL_LOG_FILES)) {
                // Every non-archived person of the project with this address gets the entry.
                for (Person p : Person.findByArchivedAndFachAndEmail(false, Application.getProject(), this.toAddresses.elementAt(i))) {
                    p.addMail(null, MailKind.GENERIC, this.mailer.getSentDate(), null);
                    p.save();
                }
            }
        }
        this.throwIfFailed();
        this.clearMessage();
        this.fireProgress(100, this.getName(), "Versenden.");
    }

    protected boolean shouldLogSent() {
        return true;
    }

    @Override
    public String getName() {
        return "E-Mail versenden";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Override
    protected void clearMessage() {
        super.clearMessage();
    }

    /**
     * Gets whether there are recipients which the mail is about to be sent to.
     */
    public boolean hasRecipients() {
        return !this.getSentRecipients().isEmpty();
    }

}
