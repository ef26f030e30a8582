/*
 * Integer column headed "Id" that reads each row's record from the RecordTableModel and shows that
 * record's id.
 */
package SourceFile;

class IdColumn extends TableColumn2<Integer> {
    final RecordTableModel table;
    IdColumn(RecordTableModel recordTableModel) {
        this.table = recordTableModel;
    }

    public Integer getId(int rowIndex) {
        return table.getRecord(rowIndex).getId();
    }

    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    public String getName3() {
        return "Id";
    }

    @Override
    public Integer getValue(int rowIndex) {
        return getId(rowIndex);
    }
}
