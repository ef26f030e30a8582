/*
 * Final action of the certificate wizard. It reads the certificate from the file recorded in the
 * model and, in private-key mode, reads the key with the entered password. Both results go back
 * into the model for getCertificate and getPrivateKey. On any read failure both results are set to
 * null and the error message is shown.
 */
package SourceFile;

import java.io.IOException;
import java.security.cert.CertificateException;

/**
 * import the cert and key as per the wizard model.
 */
class CertImportAction extends ActionTask
{
    final CertImportWizard wizard;

    CertImportAction(CertImportWizard wizard) {
        super();
        this.wizard = wizard;
    }

    @Override
    public void execute() {
        try
        {
            // read cert
            ((CertImportModel) wizard.model).certificate = MailCryptoUtil.readCertificate(((CertImportModel) wizard.model).pemFile);

            // The password can still be null here, because the wizard only shows the password page
            // when the key is encrypted.
            if (wizard.isImportingPrivateKey())
            {
                // read key
                ((CertImportModel) wizard.model).privateKey = MailCryptoUtil.readPrivateKey(((CertImportModel) wizard.model).keyFile, ((CertImportModel) wizard.model).password);
            }
        }
        catch (IOException | KeyNotFoundException | CertificateException e)
        {
            // discard partial results
            ((CertImportModel) wizard.model).certificate = null;
            ((CertImportModel) wizard.model).privateKey = null;
            SwingHelpers.showErrorMessage(e.getMessage());
        }
    }

    @Override
    public String getName() {
        return "Zertifikat Importieren";
    }

    @Override
    public DuplexMode progressDialogLevel() { return DuplexMode.DELAYED; }
}
