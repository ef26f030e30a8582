/*
 * Editable phone column of the user table. It reads and writes the phone number of the user at
 * each row of UserTableModel and locks the cells of LDAP users.
 */
package SourceFile;

class PhoneColumn extends TableColumn2<String> {
    private final UserTableModel source;

    PhoneColumn(UserTableModel model) {
        this.source = model;
    }

    @Override
    public String getName3() {
        return Messages.getString("usereditor.phone");
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    protected boolean isCellEditable(int rowIndex) {
        return !source.getUser(rowIndex).isLdapUser();
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getValue(int rowIndex) {
        return source.getUser(rowIndex).getPhone();
    }

    public void setPhone(String string, int i) {
        source.getUser(i).setPhone(string);
    }

    /**
     * Unlike the name and username columns, which override setValueAt with a cast, this overrides
     * the typed setRowValue hook, so the value is declared as a String and needs no cast here.
     */
    @Override
    protected void setRowValue(String value, int rowIndex) {
        setPhone(value, rowIndex);
    }
}
