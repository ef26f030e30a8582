/*
 * Supplies a column for each participant's last name through the shared table model, with
 * editability set at construction. It reads the same field as GroupNameColumn but applies no
 * validation before storing.
 */
package SourceFile;

public class LastNameColumn8 extends TableColumn2 {
    /**
     * Fixed at construction; ParticipantTableModel2 passes true when the last-name field is
     * enabled.
     */
    private boolean editable;
    final ParticipantTableModel2 table;

    LastNameColumn8(ParticipantTableModel2 table, boolean editable) {
        this.table = table;
        this.editable = editable;
    }

    public String getLastName(int row) {
        return this.table.participantAt(row).getLastName();
    }

    protected void setLastName(String lastName, int row) {
        this.table.participantAt(row).setLastName(lastName);
    }

    @Override
    public String getName3() {
        return Messages.getString("tablemodelparticipant.colname.lastname");
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public boolean isEditable() {
        return this.editable;
    }

    @Override
    protected int getMaxWidth() {
        return 50;
    }

    @Override
    protected void setValueAt(Object value, int row) {
        // The cast expects a String from the cell editor.
        this.setLastName((String)value, row);
    }

    @Override
    public Object getValue(int row) {
        return this.getLastName(row);
    }
}
