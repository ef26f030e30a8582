/*
 * Holds one certificate together with its alias, a checkbox labelled from the import message, and
 * a selection flag for that certificate's row.
 */
package SourceFile;

import java.security.cert.X509Certificate;

import javax.swing.JCheckBox;

class CertificateEntry {
	final X509Certificate certificate;
	final String alias;
	final JCheckBox importCheckBox = new JCheckBox(Messages.getString("sslcertificatedialog.bt.import", new Object[0]));
	boolean selected;

	public CertificateEntry(X509Certificate certificate, String alias) {
		this.certificate = certificate;
		this.alias = alias;
	}
}
