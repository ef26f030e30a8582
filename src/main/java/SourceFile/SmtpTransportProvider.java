/*
 * Process-wide singleton through which MailSender obtains its SMTP transport. Each request is
 * forwarded to the factory held in transportFactory, which starts out as a
 * DefaultSmtpTransportFactory.
 */
package SourceFile;

import com.sun.mail.smtp.SMTPTransport;

import javax.mail.NoSuchProviderException;
import javax.mail.Session;

public final class SmtpTransportProvider {
	private static final SmtpTransportProvider INSTANCE = new SmtpTransportProvider();

	public static SmtpTransportProvider getInstance() {
		return INSTANCE;
	}

	private SmtpTransportFactory transportFactory = new DefaultSmtpTransportFactory();

	private SmtpTransportProvider() {
	}

	public SMTPTransport getTransport(MailSender mailSender, Session session, TransportSecurity smtpConfig) throws NoSuchProviderException {
		return transportFactory.createTransport(mailSender, session, smtpConfig);
	}
}
