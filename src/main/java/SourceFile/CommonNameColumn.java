/*
 * Table column headed "CN" that shows, for each certificate row, the common name taken from the
 * subject DN text by TlsConnectionHelper.extractCommonName.
 */
package SourceFile;

import java.security.cert.X509Certificate;

/**
 * Ich zeige mal so die CommonName an.
 */
class CommonNameColumn extends TableColumn2<String> {

    final CertificateTableModel table;

    CommonNameColumn(CertificateTableModel table) {
        this.table = table;
    }

    public String getCommonName(int rowIndex) {
        X509Certificate certificate = this.table.certificateAt(rowIndex);
        String subjectDN = certificate.getSubjectDN().toString();

        subjectDN = TlsConnectionHelper.extractCommonName(subjectDN);

        return subjectDN;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getName3() {
        return "CN";
    }

    @Override
    public String getValue(int rowIndex) {
        return getCommonName(rowIndex);
    }
}
