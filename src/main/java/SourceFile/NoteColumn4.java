/*
 * User-table column that reads and writes the note of the user at each row index through the
 * UserTableModel. It is editable for every row.
 */
package SourceFile;

/**
 * Editable note column; unlike the other text columns, notes stay editable for LDAP users too.
 */
class NoteColumn4 extends TableColumn2<String> {
    private final UserTableModel source;

    NoteColumn4(UserTableModel model) {
        this.source = model;
    }

    @Override
    public String getName3() {
        return Messages.getString("usereditor.note");
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getValue(int rowIndex) {
        return source.getUser(rowIndex).getNote();
    }

    public void setNote(String string, int i) {
        source.getUser(i).setNote(string);
    }

    @Override
    public void setValueAt(Object value, int rowIndex) {
        // A value of another type fails with a ClassCastException here, before the user is
        // touched.
        setNote((String) value, rowIndex);
    }
}
