/*
 * Text column of the user table showing the short name of each user's role, read from the model's
 * user at each row.
 */
package SourceFile;

class RoleColumn extends TableColumn2 {
    
    final UserTableModel model;

    RoleColumn(UserTableModel userTableModel) { this.model = userTableModel; }

    @Override
    public String getName3() { return Messages.getString("tablemodeluser.role", new Object[0]); }
    
    @Override
    protected Class<String> getType() { return String.class; }
    
    public String getValue78(int i) { return this.model.getUser(i).getRole().getShortName(); }

    @Override
    public Object getValue(int i) { return getValue78(i); }
    
}
