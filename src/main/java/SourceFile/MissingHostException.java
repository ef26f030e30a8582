package SourceFile;

/** Exception, falls der Hostname nicht vorhanden ist. */
public class MissingHostException extends Exception {
    final MailSender server;

    /**
     * Konstruktor
     * @param server Mail-Sender ohne Hostnamen
     */
    public MissingHostException(final MailSender server) {
        super(Messages.getString("smtpmail.missing.mailserver.host", new Object[0]));
        this.server = server;
    }
}
