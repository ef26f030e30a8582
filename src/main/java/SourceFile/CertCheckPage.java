/*
 * Wizard step that reads the certificate from the model's PEM file each time it is entered. It
 * shows the certificate's subject attributes, serial number and validity window in a two-column
 * grid of labels. A read failure becomes the page's error message, and without a certificate the
 * page shows a single notice instead. The wizard calls hasCertificate to decide whether this step
 * may move on, and isImportingPrivateKey decides whether the key's encryption state is shown.
 */
package SourceFile;

import java.awt.Component;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.swing.JLabel;

import net.miginfocom.layout.LC;

import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * pre-check to see if things are ok before saving / moving onto password step
 */
class CertCheckPage extends WizardStep<CertImportModel>
{
    /**
     * Two columns: each addRow call adds a caption label followed by a value label, so they pair
     * up row by row.
     */
    ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2));
    String errorMessage = null;
    /**
     * Assigned only on a successful read in onEnter; hasCertificate reports on it.
     */
    X509Certificate certificate;
    final CertImportWizard wizard;

    CertCheckPage(CertImportWizard wizard) {
        super();
        this.wizard = wizard;
    }

    @Override
    public String getTitle() {
        return "Zertifikat überprüfen";
    }

    @Override
    public Component createComponent() {
        return panel;
    }

    @Override
    public String getErrorMessage2() {
        return errorMessage;
    }

    @Override
    public ActionTask getAction() {
        return null;
    }

    /**
     * Adds the caption and an empty value label, then returns the value label so the caller can
     * set its text in one chained call.
     */
    private JLabel addRow(String caption, ScrollablePanel panel) {
        panel.add(new JLabel(caption));
        JLabel value = new JLabel();
        panel.add(value);
        return value;
    }

    @Override
    public void onEnter() {
        // Clearing first keeps a repeated entry from appending a second set of rows.
        panel.removeAll();

        // try to load the certificate
        errorMessage = null;
        // The message is reset just before this, so an earlier failure does not linger; a read
        // error becomes the text returned by getErrorMessage2.
        try
        {
            certificate = MailCryptoUtil.readCertificate(data.pemFile);
        }
        catch (IOException | CertificateException e)
        {
            errorMessage = "Problem aufgetreten: " + e.getMessage();
        }

        // Each subject attribute is looked up by its BouncyCastle style identifier: CN, O, OU, L,
        // C, ST and E.
        if (certificate != null)
        {
            // show certificate values
            addRow("Name:", panel).setText(MailCryptoUtil.getSubjectAttribute(certificate, BCStyle.CN));
            addRow("Organisation:", panel).setText(MailCryptoUtil.getSubjectAttribute(certificate, BCStyle.O));
            addRow("Unter-Organisation:", panel).setText(MailCryptoUtil.getSubjectAttribute(certificate, BCStyle.OU));
            addRow("Ort:", panel).setText(MailCryptoUtil.getSubjectAttribute(certificate, BCStyle.L));
            addRow("Land:", panel).setText(MailCryptoUtil.getSubjectAttribute(certificate, BCStyle.C));
            addRow("State/Provinz/Bundesland:", panel).setText(MailCryptoUtil.getSubjectAttribute(certificate, BCStyle.ST));
            addRow("E-Mail Addresse:", panel).setText(MailCryptoUtil.getSubjectAttribute(certificate, BCStyle.E));
            addRow("Seriennummer:",panel).setText(String.valueOf(certificate.getSerialNumber()));
            addRow("Gültig ab:", panel).setText(String.valueOf(certificate != null ? (Object) certificate.getNotBefore() : ""));
            addRow("Gültig bis:", panel).setText(String.valueOf(certificate != null ? (Object) certificate.getNotAfter() : ""));
            // data.encrypted was set by the file chooser step while it probed the selected file
            // for a key.
            if (wizard.isImportingPrivateKey())
            {
                // show whether the private key is encrypted
                addRow("Privater Schlüssel:", panel).setText(data.encrypted ? "Verschlüsselt" : "Unverschlüsselt");
            }
        }
        else
        {
            panel.add(new JLabel("Es konnte Kein verwendbares Zertifikat gefunden werden."));
        }
    }

    /**
     * The wizard's hasNextStep uses this to block moving past the check page without a
     * certificate.
     */
    public boolean hasCertificate() {
        return certificate != null;
    }
}
