/*
 * Shows one wizard page with a text preview of the certificates in the shared import data, and
 * decides which of them can be imported. createComponent describes each certificate in turn and
 * records in importable whether that worked, using the same index as data.certificates. getAction
 * later walks that array and copies the importable certificates into data.certificatesToImport.
 * createComponent must therefore run before getAction.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.miginfocom.layout.CC;

/**
 * Diese Klasse rendert einfach nur dem Benutzer, was er einlesen darf.
 */
class CertificatePreviewPage extends WizardStep<CertificateImportData> {

    @Override
    public String getTitle() {
        return "Vorschau";
    }

    @Override
    public Component createComponent() {
        ScrollablePanel gd1 = new ScrollablePanel();
        gd1.add(ComponentFactory.createLabel2("Folgende Zertifikate gefunden:"), new CC().wrap());

        TextArea textArea = ComponentFactory.createTextArea(20, 40, null);
        StringBuffer buffer = new StringBuffer();
        // A null or empty certificate array leaves importable unset and the text area empty.
        if (data.certificates != null && data.certificates.length > 0) {
            importable = new boolean[data.certificates.length];
            for (int i = 0; i < data.certificates.length; i++) {
                X509Certificate certificate = data.certificates[i];
                try {

                    String asString = describeCertificate(certificate, i);
                    buffer.append(asString);
                    importable[i] = true;

                } catch (CertificateEncodingException | NoSuchAlgorithmException e) {
                    // A certificate that cannot be encoded or hashed still gets a row, but its
                    // flag is false, so getAction skips it.
                    buffer.append(HtmlTags.wrapTableRow("<td>Unbekanntes Zertifikat. Wird nicht importiert</td>"));
                    importable[i] = false;
                }
            }
        }

        textArea.setText(buffer.toString());

        gd1.add(ComponentFactory.createScrollPane((Component) textArea));

        return gd1;
    }

    /**
     * Beschreibt ein Zertifikat mit CN, Subject, Issuer und SHA1-Abdruck.
     */
    private String describeCertificate(X509Certificate certificate, int i) throws NoSuchAlgorithmException, CertificateEncodingException {
        // The digest is created on first use and then kept. digest() below resets it, so each
        // fingerprint starts from a clean state. If getInstance fails, the field stays null and
        // the next certificate tries again.
        if (sha1Digest == null) {
            sha1Digest = MessageDigest.getInstance("SHA1");
        }
        sha1Digest.update(certificate.getEncoded());

        StringBuffer buffer = new StringBuffer();
        // The shown number is one-based, so index 0 prints "Zertifikat [1]: ".
        buffer.append("Zertifikat [").append(i + 1).append("]: ");
            buffer.append(TlsConnectionHelper.extractCommonName(certificate.getSubjectDN().toString()));
            buffer.append(formatPrincipal(certificate.getSubjectDN()));
            buffer.append(formatPrincipal(certificate.getIssuerDN()));
            buffer.append(Stuff.toHex(sha1Digest.digest()));
            buffer.append("\n\n");
        buffer.append("---------------------------------");
        buffer.append("\n\n");

        return buffer.toString();
    }

    /**
     * Diese Methoden nimmt eine Liste key=value Paare und gibt sie in Form "key=value" mit Zeilenumbruch getrennt formatiert raus.
     * Wenn kein key, so wird der Wert mit ", " angehangen.
     */
    private String formatPrincipal(Principal principal) {
        StringBuilder principalBuilder = new StringBuilder();
        // The text is split at ", ". Each piece that starts with a word followed by "=" begins a
        // new line, and any other piece is joined to the previous one with ", ". For example,
        // "CN=a, O=b, c" becomes "\nCN=a\nO=b, c", and a null principal yields ", null".
        for (String s : String.valueOf(principal).split(", ")) {
            if (s.matches("^\\w+=.*")) {
                principalBuilder.append("\n");
            }
            // Wenn kein key= vorkommt:
            else {
                principalBuilder.append(", ");
            }
            principalBuilder.append(s);
        }
        return principalBuilder.toString();
    }

    MessageDigest sha1Digest;
    /**
     * Holds one flag per entry of data.certificates, set in createComponent. True means the
     * certificate was described without error.
     */
    boolean importable[];

    CertificatePreviewPage(ServerCertificateWizard wizard) {
    }

    @Override
    public String getErrorMessage2() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        // Wir holen uns jetzt aus den Eingabedaten die wirklichen Daten raus, die wir spaeter importieren:
        if (this.data.certificates != null) {
            for (int i = 0; i < data.certificates.length; i++) {
                X509Certificate certificate = data.certificates[i];
                // Index i lines up with importable because both arrays were sized from
                // data.certificates when the preview was built.
                if (importable[i]) {
                    data.certificatesToImport.add(certificate);
                }
            }
        }

        // Returning null starts no task of its own, so the only effect of this step is filling
        // certificatesToImport.
        return null;
    }
}
