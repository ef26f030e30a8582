/*
 * Token mail sender for access passwords that adds cancellation and a configured mail session to
 * QpTokenText. Each sendOne first checks the progress reporter for a cancel. createMailer opens a
 * session from the stored MailSetting and tags it with replyTo when that is present. Callers set
 * recipients through setRecipientList and read the outcome through hasSentRecipients and
 * hasFailedRecipients.
 */
package SourceFile;

import java.security.cert.CertificateException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AccessPasswordMailTask extends QpTokenText
{
    private final MailSetting mailer;
    private final String replyTo;
    private final ProgressReporter2 progressMonitor;

    public AccessPasswordMailTask(Evaluation survey, MailSetting mailer, String replyTo, ProgressReporter2 progressMonitor)
    {
        super(null, survey);
        this.mailer = mailer;
        this.replyTo = replyTo;
        this.progressMonitor = progressMonitor;
    }

    @Override
    protected @Nullable String sendOne()
    {
        // Checked before every single mail, so a cancel takes effect between mails.
        progressMonitor.checkCanceled("Versand abgebrochen.");

        return super.sendOne();
    }

    @Override
    protected MailSender createMailer() throws CertificateException
    {
        MailSender session = mailer.createSession(true);

        if (replyTo != null)
        {
            session.setServerJob(replyTo);
        }

        return session;
    }

    public boolean hasSentRecipients()
    {
        return !getSentRecipients().isEmpty();
    }

    public boolean hasFailedRecipients()
    {
        return !getFailedRecipients().isEmpty();
    }

    /**
     * Replaces the recipients, one entry per mail; see {@link #setRecipients(java.util.Collection)}.
     */
    public void setRecipientList(List<String> recipients)
    {
        setRecipients(recipients);
    }
}
