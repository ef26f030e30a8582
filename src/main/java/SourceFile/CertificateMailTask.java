/*
 * Sends a test mail whose subject is the alias given to the constructor and whose body comes from
 * mailer.buildTestText, fed with the product name, the version, the "mailserver" setting and the
 * dialog-suppression flag; shouldLogSent reports false for it.
 */
package SourceFile;

import java.security.cert.CertificateException;

public class CertificateMailTask extends MailSendJob {
	private final String alias;

	public CertificateMailTask(String alias) {
		this.alias = alias;
	}

    @Override
	protected MailSender createMailer() throws CertificateException {
        // false is passed to createSession here, whatever other mail senders use.
        return getSettings().getMailConfig().createSession(false);
    }

    @Override
	protected void sendMail() throws DataException {
        // The base preparation runs first, so the subject and text set below are applied on top of
        // it.
        super.sendMail();

        mailer.setSubject(alias);

		final String testMail = mailer.buildTestText(
            ProductInfo.getProductName(), ProductInfo.getVersion(),
            getSettings().getMailConfig().getConfig("mailserver"), SwingHelpers.getSuppressDialogs());

		mailer.setText(testMail);
	}

    @Override
    protected boolean shouldLogSent() {
        return false;
    }
}
