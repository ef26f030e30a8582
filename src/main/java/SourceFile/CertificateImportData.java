package SourceFile;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse ist das Datenmodell, das wir fuer den Wizard zum Importieren verwenden.
 */
class CertificateImportData implements WizardModel {
    /**
     * message holds an HTML report of import failures, or null. certificates holds what the server
     * delivered. certificatesToImport holds the subset the user may import.
     */
    String message;
    X509Certificate[] certificates;
    List<X509Certificate> certificatesToImport = new ArrayList<>();

    CertificateImportData(CertificatesPanel panel) {}
}
