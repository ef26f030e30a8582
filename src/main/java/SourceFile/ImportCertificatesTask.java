/*
 * Adds the certificates chosen in the import wizard to the certificate table model's key store and
 * then saves the store once. Each certificate is tried on its own: a duplicate or key store error
 * is logged and collected, and the loop goes on. When any of them failed, an HTML report with the
 * count and one list item per exception message is written to data.message; otherwise data.message
 * stays unchanged.
 */
package SourceFile;

import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Diese Klasse obt uns Zertifikate von einem Server import zu machen.
 */
class ImportCertificatesTask extends ActionTask {
    private CertificateImportData data;

    ImportCertificatesTask(CertificatesPanel manager, CertificateImportData i) {
        this.manager = manager;
        data = i;
    }

    @Override
    public void execute() {
        fireProgress(20, "Lade Zertifikate", "Bestehende Zertifikate holen");

        List<Exception> exceptionList = new ArrayList<>();
        for (X509Certificate newCertificate : data.certificatesToImport) {
            try {
                manager.tokenModel.addCertificate(newCertificate);
                fireProgress(50, "Lade Zertifikate", "F\u00fcge hinzu");
            } catch (DuplicateKeyException | KeyStoreException e) {
                CertificatesPanel.LOG.log(Level.SEVERE, "Zertifikat konnte nicht in den Keystore geladen werden", e);
                exceptionList.add(e);
            }
        }
        // Saving also happens when some additions failed, so the successful ones are kept.
        manager.tokenModel.saveKeyStore();

        if (!exceptionList.isEmpty()) {
            StringBuilder finalReportHtml = new StringBuilder("<html>");
            // For example, two failures give the heading "...Probleme: 2" followed by a two-item
            // ordered list.
            finalReportHtml.append("<h2>").append("Nicht alle Zertifikate konnten geladen werden, Probleme: " + exceptionList.size()).append("</h2>");
            finalReportHtml.append("<ol>");
            for (Exception gge : exceptionList) {
                finalReportHtml.append(HtmlTags.wrapListItem(gge.getMessage()));
            }
            finalReportHtml.append("</ol></html>");

            this.data.message = finalReportHtml.toString();
        }
    }

    @Override
    public String getName() {
        return "Zertifikate importieren";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    final CertificatesPanel manager;
}
