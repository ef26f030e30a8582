/*
 * Default transport factory that ignores the MailSender and asks the TransportSecurity setting to
 * open the SMTP transport for the given session.
 */
package SourceFile;

import com.sun.mail.smtp.SMTPTransport;

import javax.mail.NoSuchProviderException;
import javax.mail.Session;

import org.jetbrains.annotations.Nullable;

public class DefaultSmtpTransportFactory implements SmtpTransportFactory {

	@Override
	public SMTPTransport createTransport(@Nullable MailSender mailSender, Session session, TransportSecurity smtpConfig) throws NoSuchProviderException {
		return smtpConfig.openTransport(session);
	}

}
