/*
 * Reads and writes the owning model's entries by row index, and takes its editability from the
 * model's readOnly field on every call.
 */
package SourceFile;

/**
 * The text column of a {@link StringListTableModel}: shows the text of each entry and stores an
 * edited text back into it.
 */
class EntryColumn extends TableColumn2<String> {

    private final StringListTableModel owner;
    private final String name;

    EntryColumn(StringListTableModel owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public String getValue(int row) {
        return owner.entries.get(row).getValue();
    }

    @Override
    public String getName3() {
        return name;
    }

    @Override
    public boolean isEditable() {
        return !owner.readOnly;
    }

    /**
     * Stores the edited text and tells the model's listener.
     */
    protected void storeValue(String value, int row) {
        owner.entries.get(row).setValue(value);
        // Scores are recomputed before the row event is fired, so listeners that redraw the row
        // see scores matching the new text.
        owner.updateScores();
        owner.fireTableRowsUpdated(row, row);
    }

    @Override
    protected void setValueAt(Object value, int row) {
        // The cast relies on the table passing a String, as getType declares; any other type
        // throws ClassCastException.
        storeValue((String) value, row);
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }
}
