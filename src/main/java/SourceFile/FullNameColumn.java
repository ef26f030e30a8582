/*
 * Editable full name column of the user table. It reads and writes the name of the user at each
 * row of the shared UserTableModel and locks the cells of LDAP users.
 */
package SourceFile;

class FullNameColumn extends TableColumn2<String> {
    private final UserTableModel source;

    FullNameColumn(UserTableModel model) {
        this.source = model;
    }

    @Override
    public String getName3() {
        return Messages.getString("usereditor.fullname");
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    protected boolean isCellEditable(int rowIndex) {
        // isEditable opens the whole column for editing; this per-row check then refuses LDAP
        // users.
        return !source.getUser(rowIndex).isLdapUser();
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getValue(int rowIndex) {
        return source.getUser(rowIndex).getFullName();
    }

    public void setFullName(String string, int i) {
        source.getUser(i).setFullName(string);
    }

    @Override
    public void setValueAt(Object value, int rowIndex) {
        // The incoming value is cast to String, so a value of any other type throws
        // ClassCastException.
        setFullName((String) value, rowIndex);
    }
}
