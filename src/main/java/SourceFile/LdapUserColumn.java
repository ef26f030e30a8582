/*
 * Read-only boolean column that shows whether each user in UserTableModel is an LDAP user. It uses
 * a shared disabled check box renderer whose tooltip says the flag cannot be changed. The same
 * flag locks the name, phone and username cells in the other user columns.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class LdapUserColumn extends TableColumn2<Boolean> {
    private static final TableCellRenderer renderer = new DisabledCheckBoxRenderer(
                "Die Eigenschaft LDAP kann nicht verändert werden.");

    private final UserTableModel source;

    LdapUserColumn(UserTableModel model) {
        this.source = model;
    }

    @Override
    public TableCellRenderer getRenderer(int rowIndex) {
        return renderer;
    }

    @Override
    public String getName3() {
        return Messages.getString("tablemodeluser.ldapuser");
    }

    @Override
    protected Class<Boolean> getType() {
        return Boolean.class;
    }

    @Override
    public Boolean getValue(int rowIndex) {
        return source.getUser(rowIndex).isLdapUser();
    }
}
