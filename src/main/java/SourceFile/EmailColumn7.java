/*
 * Editable text column of the user table for each user's email address.
 */
package SourceFile;

class EmailColumn7 extends TableColumn2 {
    
    final UserTableModel model;

    EmailColumn7(UserTableModel userTableModel) { this.model = userTableModel; }

    public String getValue79(int row) { return this.model.getUser(row).getEmail(); }
    
    @Override
    public String getName3() { return Messages.getString("usereditor.email", new Object[0]); }

    @Override
    public boolean isEditable() { return true; }
    
    /**
     * The column is editable as a whole, but a row is editable only when its user does not use
     * LDAP.
     */
    @Override
    protected boolean isCellEditable(int row) { return !this.model.getUser(row).usesLdap(); }

    @Override
    protected Class<String> getType() { return String.class; }

    /**
     * Writes straight into the User object held by the model. The cast in setValueAt requires a
     * String value.
     */
    public void setValue(String value, int i) { this.model.getUser(i).setEmail(value); }
    
    @Override
    public void setValueAt(Object value, int i) { this.setValue((String)value, i); }

    @Override
    public Object getValue(int row) { return getValue79(row); }
    
}
