/*
 * Strategy for opening the SMTP transport. The MailSender argument may be null.
 */
package SourceFile;

import com.sun.mail.smtp.SMTPTransport;

import javax.mail.NoSuchProviderException;
import javax.mail.Session;

import org.jetbrains.annotations.Nullable;

public interface SmtpTransportFactory {
	SMTPTransport createTransport(@Nullable MailSender mailSender, Session session, TransportSecurity smtpConfig) throws NoSuchProviderException;
}
