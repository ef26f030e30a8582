/*
 * Column headed "Besitzer" that shows the full subject DN text of the certificate in each row,
 * read through the certificate table model.
 */
package SourceFile;

/**
 * Diese Klasse zeigt das Subject an.
 */
class SubjectColumn extends TableColumn2<String> {

    final CertificateTableModel table;

    SubjectColumn(CertificateTableModel table) {
        this.table = table;
    }

    public String getSubject(int rowIndex) {
        return this.table.certificateAt(rowIndex).getSubjectDN().toString();
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getName3() {
        return "Besitzer";
    }

    @Override
    public String getValue(int rowIndex) {
        return getSubject(rowIndex);
    }
}
