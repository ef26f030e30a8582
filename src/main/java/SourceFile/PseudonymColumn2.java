/*
 * Column headed "Pseudonym" that shows the getCryptedId value of the record read from the
 * RecordTableModel for each row.
 */
package SourceFile;

class PseudonymColumn2 extends TableColumn2<String> {
    final RecordTableModel table;
    PseudonymColumn2(RecordTableModel recordTableModel) {
        this.table = recordTableModel;
    }


    public String getPseudonym(int rowIndex) {
        return table.getRecord(rowIndex).getCryptedId();
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getName3() {
        return "Pseudonym";
    }

    @Override
    public String getValue(int rowIndex) {
        return getPseudonym(rowIndex);
    }
}
