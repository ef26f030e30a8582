/*
 * Mails the teaching staff of each configured course one by one. collectRecipients gives the
 * lecturer and, unless skipAdditional is set, the additional lecturers. With copySecretary, a
 * person whose secretary address has text is mailed only at that address. Each mail gets the
 * shared attachments and per-person cc addresses. After a successful send, the onMailSent hook
 * runs and a mail entry may be added to the person. configure or configureDefault must run before
 * execute.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.List;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

public class TeacherMailJob extends MailAction {

    private List<Course> recipients;
    private boolean copySecretary;
    private boolean skipAdditional;

    @Override
    public void execute() throws DataException {
        sendMail();
        int count = this.recipients.size();
        int i = 0;
        for (Course c : this.recipients) {
            this.setContext(c);

            // The post-increment reports the share before each course, e.g. 0, 25, 50 and 75 for
            // four courses; with no courses the loop never runs.
            this.fireProgress((int) (i++ * 1.0 / count * 100.0), "E-Mail an Lehrende senden", c.getName15());
            Vector<Person> courseRecipients = this.collectRecipients(c);
            if (courseRecipients.isEmpty()) {
                // keine Lehrenden
                continue;
            }

            for (Person p : courseRecipients) {
                String d;
                String adr;
                // The secretary address comes from p.getGender().getEmail() and replaces the
                // person's own address, and the display name gets the "Sekretariat von" prefix.
                if (copySecretary && Stuff.hasText(p.getGender().getEmail())) {
                    adr = p.getGender().getEmail();
                    d = "Sekretariat von " + p.getDisplayName();
                } else {
                    adr = p.getEmail();
                    d = p.getDisplayName();
                }

                // A blank address is recorded as a failure with the chosen display name.
                if (!Stuff.hasText(adr)) {
                    this.addFailure(d, adr);
                    continue;
                }

                this.putAddressName(adr, d);
                InternetAddress internetAddress = SettingSupport.toInternetAddress(adr, d);
                // An address that cannot be converted is skipped without recording a failure.
                if (internetAddress == null) {
                    continue;
                }
                this.mailer.setToAddresses(internetAddress);
                try {
                    this.mailer.addAttachments(this.attachments);
                } catch (MessagingException e) {
                    throw new ImportException("Could not attach token pdf for " + c.getName15(), e);
                }

                this.setPerson(p);
                // Cc addresses are applied per person, after the person has been set.
                this.applyCcAddresses(p);
                String message = this.sendOne();
                if (Stuff.isNullOrEmpty(message)) {
                    // Runs for every successful send, whether or not the mail-log feature is
                    // allowed.
                    this.onMailSent(adr, c);
                    if (Initializer.isFeatureAllowed(Feature.MAIL_LOG_FILES)) {
                        p.addMail(c, MailKind.DOZENTEN, this.mailer.getSentDate(), null);
                    }
                }
            }

        }
        this.throwIfFailed();
        this.clearMessage();
    }

    /**
     * Subclasses can override this hook, which is called with the used address and course after
     * each successful send.
     */
    protected void onMailSent(String adr, Course c) {
        // macht nichts standardmäßig
    }

    @Override
    public String getName() {
        return Messages.getString("emaildialog.doz.title", new Object[0]);
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    /**
     * Konfiguriert das Lehrenden-E-Mail-Verschicken.
     *
     * @param recipients     Liste der Kurse, von deren Lehrenden Mails versendet werden sollen
     * @param copySecretary  Flag, ob das Sekretariat beteiligt werden soll. Wenn es eines gibt, dann werden
     *                       die Mails ausschließlich an das Sekretariat gesendet.
     * @param skipAdditional Flag, ob weitere Beteiligte bei den Kursen nicht angeschrieben werden sollen.
     */
    public void configure(List<Course> recipients, boolean copySecretary, boolean skipAdditional) {
        this.recipients = recipients;
        this.copySecretary = copySecretary;
        this.skipAdditional = skipAdditional;
    }

    /**
     * Konfiguriert das Lehrenden-E-Mail-Verschicken mit sinnvollen Standardeinstellungen
     *
     * @param recipients Liste der Kurse, von deren Lehrenden Mails versendet werden sollen
     */
    public void configureDefault(List<Course> recipients) {
        // Defaults: mail the lecturers' own addresses and skip the additional lecturers.
        this.configure(recipients, false, true);
    }

    /**
     * The lecturer always comes first, then the additional lecturers; subclasses can override this
     * to change who is mailed.
     */
    protected Vector<Person> collectRecipients(Course c) {
        Vector<Person> courseRecipients = new Vector<>();
        courseRecipients.add(c.getLecturer());
        if (!this.skipAdditional) {
            // the Beteiligte
            courseRecipients.addAll(c.getAdditionalLecturersList());
        }
        return courseRecipients;
    }
}
