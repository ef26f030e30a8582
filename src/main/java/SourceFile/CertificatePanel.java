/*
 * Shows a certificate's validity and lets the user import one through a wizard or remove it. The
 * panel holds the current certificate and key, and each change, from the wizard, the remove button
 * or setCertificate, ends in updateInfo. updateInfo rewrites the label and enables the remove
 * button only while a certificate is held.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * A panel showing status information about a certificate as well as buttons to import and remove certificates.
 */
public class CertificatePanel
		extends MigPanel
{
	private final JLabel infoLabel = new JLabel();

	private final JButton importButton = new JButton( "Neues Zertifikat Importieren" );

	private final JButton removeButton = new JButton( "Zertifikat Entfernen" );

	private X509Certificate certificate;

	private PrivateKey privateKey;

	/**
	 * Factory for the common case in which an import is only accepted together with its private
	 * key.
	 */
	public static CertificatePanel create()
	{
		return new CertificatePanel( CertificateImportMode.IMPORT_PRIVATE_KEY );
	}

	public CertificatePanel( CertificateImportMode certificateImportMode )
	{
		super();

		add( importButton );
		add( removeButton );
		add( infoLabel );

		importButton.addActionListener( event -> {
			CertImportWizard certWizard = new CertImportWizard( certificateImportMode );
			ActionRunner.execute( certWizard );
			certWizard.addActionFinishedListener( () -> {
				certificate = certWizard.getCertificate();
				privateKey = certWizard.getPrivateKey();
				// In the key-requiring mode a certificate that arrived without a private key is
				// dropped, so the panel shows no certificate rather than one it cannot use.
				if ( certificateImportMode.equals( CertificateImportMode.IMPORT_PRIVATE_KEY ) && privateKey == null )
				{
					certificate = null;
				}
				updateInfo();
			} );

		} );

		removeButton.addActionListener( event -> {
			privateKey = null;
			certificate = null;
			updateInfo();
		} );

		// Sets the initial label and disables the remove button, since no certificate is held yet.
		updateInfo();
	}

	private void updateInfo()
	{
		if ( certificate == null )
		{
			infoLabel.setText( "Kein Zertifikat" );
			removeButton.setEnabled( false );
		}
		else
		{
			removeButton.setEnabled( true );
			// Checks run in order against the current time: not yet valid, still valid, otherwise
			// expired; a notAfter equal to now counts as expired.
			if ( certificate.getNotBefore().after( new Date() ) )
			{
				infoLabel.setText( "Achtung: Zertifikat ist erst gültig ab: " + Stuff.formatDate( certificate.getNotBefore() ) );
			}
			// certificate is valid now
			else if ( certificate.getNotAfter().after( new Date() ) )
			{
				infoLabel.setText( "Zertifikat ist gültig bis: " + Stuff.formatDate( certificate.getNotAfter() ) );
			}
			// else: certificate expired
			else
			{
				infoLabel.setText( "Achtung: Abgelaufenes Zertifikat, es war gültig bis: " +
									Stuff.formatDate( certificate.getNotAfter() ) );
			}
		}
	}

	public void setCertificate( X509Certificate certificate, PrivateKey privateKey )
	{
		this.certificate = certificate;
		this.privateKey = privateKey;
		updateInfo();
	}

	public X509Certificate getCertificate()
	{
		return certificate;
	}

	public PrivateKey getPrivateKey()
	{
		// A key left over without its certificate is not returned.
		if ( certificate == null )
		{
			return null;
		}
		return privateKey;
	}

	/**
	 * Set the state of the browse button and the delete button. The label is always enabled.
	 *
	 * @param b
	 *            to change the enabled state to
	 */
	public void setButtonsEnabled( boolean b )
	{
		removeButton.setEnabled( b );
		importButton.setEnabled( b );
	}

}
