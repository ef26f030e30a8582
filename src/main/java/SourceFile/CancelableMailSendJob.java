/*
 * A MailSendJob that checks for cancellation before each single mail and builds its mailer from a
 * MailSetting. createMailer loads the settings, creates the session and, if formatAddress stored a
 * suffix, applies it through setServerJob. The suffix is only read when the mailer is created, so
 * formatAddress must be called before that.
 */
package SourceFile;

import java.security.cert.CertificateException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CancelableMailSendJob extends MailSendJob {

    private final MailSetting settings;
    private final ProgressReporter2 cancellationChecker;
    private String suffix;

    public CancelableMailSendJob(MailSetting settings, ProgressReporter2 cancellationChecker) {
        this.settings = settings;
        this.cancellationChecker = cancellationChecker;
    }

    @Override
    @Nullable
    protected String sendOne() {
        // Checked before every send, so a cancel takes effect before the next mail goes out and
        // never in the middle of one.
        this.cancellationChecker.checkCanceled("Versand abgebrochen");
        return super.sendOne();
    }

    @Override
    protected MailSender createMailer() throws CertificateException {
        this.settings.load();

        MailSender mailer = this.settings.createSession();
        // A null suffix leaves the mailer's server job untouched.
        if (this.suffix != null) {
            mailer.setServerJob(this.suffix);
        }

        return mailer;
    }

    public void formatAddress(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Adds the addresses as copy recipients of every mail; null adds none.
     */
    public void addCopyRecipients(@Nullable List<String> addresses) {
        if (addresses != null) {
            for (String address : addresses) {
                addCcs(address);
            }
        }
    }

    /**
     * Whether the last run reached every recipient.
     */
    public boolean isSuccessful() {
        return getFailedRecipients().isEmpty();
    }

    /**
     * Same as {@link #isSuccessful()}.
     */
    public boolean wasSuccessful() {
        return isSuccessful();
    }

}
