/*
 * Reads the record at each row of the raw data model and joins its labels with a bare comma and no
 * space into one text cell.
 */
package SourceFile;

/**
 * Displays the scan files of a raw data record.
 */
class ScanFilesColumn2 extends TableColumn2 {

    final RawDataTableModel model;

    ScanFilesColumn2(RawDataTableModel model) { this.model = model; }
    
    public String getValue70(int i) {
        SurveyParticipation row = this.model.getRow(i);
        return row.joinLabels(",");
    }

    @Override
    public String getName3() { return "Scan-Dateien"; }

    @Override
    protected Class<String> getType() { return String.class; }

    @Override
    public Object getValue(int i) { return getValue70(i); }
    
}
