/*
 * Archive-table column for each area's note. getValue and setValue pass through getNote and
 * setNote to the Area2 at the row. Every row counts as long text, and getMaxLength caps input at
 * 500 characters.
 */
package SourceFile;

/**
 * Long-text column for the area note, limited to 500 characters.
 */
class NoteColumn3 extends TableColumn2 {
    final ArchiveModel model;

    NoteColumn3(ArchiveModel model) {
        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * Marks every row as long text so the note gets a multi-line editor or renderer.
     */
    protected boolean isLongText(int rowIndex) {
        return true;
    }

    @Override
    public int getDefaultWidth() {
        return 150;
    }

    public String getNote(int row) {
        return model.itemAt(row).getNote();
    }

    public void setNote(String value, int row) {
        model.itemAt(row).setNote(value);
    }

    @Override
    public String getName3() {
        return Messages.getString("areaeditor.note");
    }

    public int getMaxLength() {
        return 500;
    }

    @Override
    public void setValue(Object aValue, int rowIndex) {
        // The cast accepts only String values or null.
        setNote((String) aValue, rowIndex);
    }

    @Override
    public Object getValue(int rowIndex) {
        return getNote(rowIndex);
    }
}
