/*
 * Exception that carries the mail sender which lacked a host name; its message comes from
 * Messages.getString.
 */
package SourceFile;

/**
 * Exception, falls der Hostname nicht vorhanden ist. Unchecked: the MailSender constructor throws it
 * without declaring it, and the mail actions catch it where they create their sender.
 */
public class MissingHostException extends RuntimeException {
    /**
     * Package-private, so only code in this package can read the sender back.
     */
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
