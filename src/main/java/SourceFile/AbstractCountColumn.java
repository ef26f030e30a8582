/*
 * Table column showing a wave's participant count as an Integer. The value is read from and
 * written to the row item of the SurveyTableModel, and subclasses fix whether the cells can be
 * edited.
 */
package SourceFile;

/**
 * Column of the number of participants of a wave; the number can be edited where the table allows
 * it.
 */
public abstract class AbstractCountColumn extends TableColumn2 {

    final SurveyTableModel table;

    /**
     * Fixed at construction; isEditable reports it for every row alike.
     */
    private final boolean editable;

    protected AbstractCountColumn(SurveyTableModel table, boolean editable) {
        this.table = table;
        this.editable = editable;
    }

    @Override
    public String getName3() {
        return Messages.getString("tablemodelveranstaltung.colname.parti.num");
    }

    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    public Integer getValue(int row) {
        // Delegates to the row item, so the cell shows whatever the model holds for that row at
        // paint time.
        return table.getRowItem(row).getParticipants();
    }

    /**
     * Stores the number of participants of the wave in the row.
     */
    public void setValue(Integer participants, int row) {
        table.getRowItem(row).setParticipants(participants);
    }

    @Override
    public boolean isEditable() {
        return editable;
    }
}
