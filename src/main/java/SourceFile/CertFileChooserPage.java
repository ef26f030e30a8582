/*
 * File selection step used twice by the certificate wizard: once for the PEM certificate file and
 * once, with isKeyFile set, for a separate private key file. Its validation in getErrorMessage2
 * also writes into the wizard model: the certificate file, the key file and whether the key is
 * encrypted. Later steps and the wizard's nextStep read those values.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.IOException;
import java.security.cert.CertificateException;

/**
 * page for getting the files
 *
 */
class CertFileChooserPage extends AbstractFileChooseStep<CertImportModel>
{
    /**
     * Returned as the filter name of the file dialog; the wizard passes pem or key.
     */
    String formKey;
    String title5;
    boolean isKeyFile;

    CertFileChooserPage(String formKey, String title5, String description, boolean isKeyFile) {
        super(description);
        this.formKey = formKey;
        this.title5 = title5;
        this.isKeyFile = isKeyFile;
    }

    @Override
    public String getTitle() {
        return title5;
    }

    @Override
    protected FileDialogMode getChooserType() {
        return FileDialogMode.OPEN_FILE;
    }

    @Override
    protected String getDialogTitle() {
        return "mail.certificate.import." + (isKeyFile ? "certfile" : "keyfile");
    }

    @Override
    protected String getDescription() { return null; }

    @Override
    protected String getFilterName() {
        return formKey;
    }

    /**
     * Errors from the base class are returned first. Otherwise validation fills the model. In
     * certificate mode the chosen file is also probed for a key, so a PEM file that also holds a
     * key sets keyFile and the wizard skips the key step.
     */
    @Override
    public String getErrorMessage2() {
        String error = super.getErrorMessage2();
        if (!Stuff.isEmpty(error)) return error;

        // in certfile mode the selected file must contain a certificate
        if (!isKeyFile) {
            error = checkCertificateFile();
            if (error != null) {
                data.pemFile = null;
                return error;
            } else {
                data.pemFile = getSelectedFile();
            }
        }

        // check the selected file for a key and whether a password is required
        data.encrypted = false;
        try
        {
            // If readPemType fails with IOException or KeyNotFoundException, keyFile is cleared
            // and encrypted stays false because it was reset just before.
            PemType pemType = MailCryptoUtil.readPemType(getSelectedFile());
            data.encrypted = pemType.isEncrypted();
        }
        catch (IOException | KeyNotFoundException e)
        {
            data.keyFile = null;
            // only in keyfile mode a missing key is an error
            if (isKeyFile)
                return "Datei entähllt keinen Privaten Schlüssel";
            return null;
        }
        data.keyFile = getSelectedFile();
        return null;
    }

    /**
     * Returns the reading error's message, or null when a certificate could be read from the
     * selected file.
     */
    public String checkCertificateFile() {
        try
        {
            MailCryptoUtil.readCertificate(getSelectedFile());
        } catch (IOException | CertificateException e) {
            return e.getMessage();
        }
        return null;
    }

    @Override
    public ActionTask getAction() {
        return null;
    }
}
