/*
 * Sends one token mail with PDF attachments to a person for a course. The constructor takes the
 * sender address and name from the mail setting's config and sets subject and body. setTarget must
 * run before execute, which reads the person and course back. execute calls sendMail, then fetches
 * the course's attachments from the shared LazyMap, applies CCs and the recipient, attaches the
 * files and sends with sendOne. A blank result from sendOne counts as success: the setting is
 * marked successful, and with the mail-log feature the mail is recorded on the person. Any
 * throwable leaves execute unchecked.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.security.cert.CertificateException;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.collections4.map.LazyMap;

class PersonTokenMailJob extends MailAction {
    private final LazyMap<Course, List<MailAttachment>> attachmentMap;
    private final MailSetting mailSetting;
    private final String jobDescription;

    PersonTokenMailJob(LazyMap<Course, List<MailAttachment>> attachmentMap,
                       MailSetting mailSetting,
                       String subject,
                       String body,
                       String jobDescription) {
        this.attachmentMap = attachmentMap;
        this.mailSetting = mailSetting;
        this.jobDescription = jobDescription;
        setFrom(this.mailSetting.getConfig("uz.betreuer.senderaddress"));
        setFromName(this.mailSetting.getConfig("uz.betreuer.sendername"));
        setBody(body);
        setSubject(subject);
    }

    public void setTarget(Person target, Course context) {
        setPerson(target);
        setContext(context);
    }

    @Override
    protected MailSender createMailer() throws CertificateException {
        // The setting is refreshed before each session is created, and each mailer is tagged with
        // the job description.
        mailSetting.refresh();
        MailSender mailer = mailSetting.createSession();
        mailer.setServerJob(jobDescription);
        return mailer;
    }


    @Override
    public void execute() {
        try {
            sendMail();
            Person p = getPerson();
            Course event = getContext();
            // The first get for a course builds its PDFs. An empty list comes back when the course
            // has no groups, no complete language, or every PDF failed; no mail is then sent.
            List<MailAttachment> attachments = this.attachmentMap.get(event);
            if (attachments.isEmpty()) {
                throw new DataException(String.format("Keine Anhänge für %s. Veranstaltung: %s", p, event));
            }
            applyCcAddresses(p);
            InternetAddress toAddress = SettingSupport.toInternetAddress(p.getEmail(), p.getFormalName());
            mailer.setToAddresses(toAddress);

            try {
                mailer.addAttachments(attachments);
            } catch (final MessagingException ex) {
                // The wrapped message names the number of attachments, the person's label and the
                // course's short name.
                String errMsg = String.format("Hinzufügen von %d Anhängen beim Versand an %s für %s fehlgeschlagen",
                        attachments.size(), p.formatLabel(true), event.getName15());
                throw new DataException(errMsg, ex);
            }
            if (Stuff.isBlank(sendOne())) {
                mailSetting.markSuccessful();
                if (Initializer.isFeatureAllowed(Feature.MAIL_LOG_FILES)) {
                    p.addMail(event, MailKind.VA_UNITOKEN, mailer.getSentDate(), null);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public String getName() {
        return "serverjob-sendpersontokens";
    }

    @Override
    protected User getSettings() {
        // A server job has no interactive user, so this always throws.
        throw new UnsupportedOperationException("no user: running as ServerJob");
    }

    /**
     * Kein Progress-Dialog für Multisender
     */
    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    /**
     * Wirft die Ausnahme ungeprüft weiter.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable propagates as is.
        throw (T) thrown;
    }
}
