/*
 * Certificate import wizard that orders its steps: certificate file, then a key file if one is
 * still needed, a check page, a password page for encrypted keys, and a final page. All steps
 * share the model returned by createModel, and nextStep decides from what the file steps stored
 * there. The import mode given to the constructor decides whether any key-related step is used.
 */
package SourceFile;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * import wizard for importing pem-encoded cert files and optional key files
 */
public class CertImportWizard extends ImportStepBase
{
    private CertFileChooserPage pemStep     = new CertFileChooserPage("pem", "Zertifikats-Datei Wählen", "Wählen sie die Datei, welche das Zertifikat enthält.", false);
    private CertFileChooserPage keyStep     = new CertFileChooserPage("key", "Private-Key-Datei Wählen", "Wählen sie die Datei, welche den Privaten Schlüssel für das Zertifikat enthält.", true);
    private PasswordPage        passwordStep= new PasswordPage(this);
    private CertCheckPage verifyStep= new CertCheckPage(this);
    private SaveCertPage saveStep   = new SaveCertPage(this);
    
    private CertificateImportMode importMode;
    
    public CertImportWizard(CertificateImportMode importMode)
    {
        super("E-Mail Zertifikat Importieren");
        this.importMode = importMode;
    }

    protected CertImportModel onNext() {
        return new CertImportModel();
    }

    /**
     * Example in private-key mode with an encrypted key in a separate file: pemStep leaves keyFile
     * null, so keyStep follows. keyStep sets keyFile, so verifyStep follows. Encrypted is true and
     * password is null, so passwordStep follows. From passwordStep, as from any step not matched
     * above, saveStep is returned.
     */
    @Override
    protected WizardStep<CertImportModel> nextStep() {
        if (currentStep == pemStep || currentStep == keyStep)
        {
            // ask for a separate key file as long as no key file is known
            if (isImportingPrivateKey() && ((CertImportModel) model).keyFile == null)
                return keyStep;
            return verifyStep;
        }
        else if (currentStep == verifyStep && 
                isImportingPrivateKey() && ((CertImportModel) model).encrypted && ((CertImportModel) model).password == null)
        {
            return passwordStep;
        }
        return saveStep;
    }

    /**
     * does this wizard instance ask to import a key?
     *
     * @return if we are importing a private key file to go with the cert file
     */
    boolean isImportingPrivateKey() {
        // Compared with equals against the mode given to the constructor.
        return importMode.equals(CertificateImportMode.IMPORT_PRIVATE_KEY);
    }

    @Override
    protected WizardStep<CertImportModel> firstStep() {
        return pemStep;
    }

    /**
     * On the check page, moving on needs a readable certificate; every other step except the last
     * may continue.
     */
    @Override
    protected boolean hasNextStep() {
        if (currentStep == verifyStep)
            return verifyStep.hasCertificate();
        return currentStep != saveStep;
    }

    @Override
    protected boolean isLastStep() {
        return (currentStep == saveStep);
    }

    @Override
    public ActionTask getAction() {
        return new CertImportAction(this);
    }

    @Override
    public String getName() {
        return null;
    }

    public X509Certificate getCertificate() {
        return ((CertImportModel) model).certificate;
    }

    public PrivateKey getPrivateKey() {
        return ((CertImportModel) model).privateKey;
    }

    @Override
    protected WizardModel createModel() { return onNext(); }
}
