/*
 * Editable username column of the user table. It reads and writes the usernames of users in
 * UserTableModel, locks the cells of LDAP users, and shows UserEditor's username validation result
 * as the cell tooltip.
 */
package SourceFile;

class UsernameColumn extends TableColumn2<String> {
    private final UserTableModel source;

    UsernameColumn(UserTableModel model) {
        this.source = model;
    }

    @Override
    public String getName3() {
        return Messages.getString("usereditor.username");
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public int getMaxWidth() {
        return 20;
    }

    @Override
    public String getValue(int rowIndex) {
        return source.getUser(rowIndex).getUsername();
    }

    public void setUsername(String string, int i) {
        source.getUser(i).setUsername(string);
    }

    @Override
    public String getTooltip(int rowIndex, String message) {
        // The tooltip is recomputed through validate on each request, so it reflects the username
        // currently stored on the user.
        return validate(rowIndex, message);
    }

    /**
     * Validates the username already stored on the user, not a pending edit, and passes message
     * through unchanged to UserEditor.validateUsername.
     */
    public String validate(int rowIndex, String message) {
        return UserEditor.validateUsername(source.getUser(rowIndex).getUsername(), message);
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
    public void setValueAt(Object value, int rowIndex) {
        // The value is cast to String, so a value of any other type throws ClassCastException.
        setUsername((String) value, rowIndex);
    }
}
