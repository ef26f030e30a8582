/*
 * Column headed "Ersteller" that shows the full issuer DN text of the certificate in each row,
 * read through the certificate table model.
 */
package SourceFile;

/**
 * Diese Klasse zeigt den Issuer an.
 */
class IssuerColumn extends TableColumn2<String> {

    final CertificateTableModel table;

    IssuerColumn(CertificateTableModel table) {
        this.table = table;
    }

    public String getIssuer(int rowIndex) {
        return this.table.certificateAt(rowIndex).getIssuerDN().toString();
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getName3() {
        return "Ersteller";
    }

    @Override
    public String getValue(int rowIndex) {
        return getIssuer(rowIndex);
    }
}
