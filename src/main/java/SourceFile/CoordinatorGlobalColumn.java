/*
 * Read-only boolean column of the user table that shows whether the user at each row of the shared
 * UserTableModel is a global coordinator. The check box is drawn disabled, and its tooltip says
 * the flag changes only through an action or by deleting the account.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class CoordinatorGlobalColumn extends TableColumn2<Boolean> {
    /**
     * One renderer instance serves every row and every instance of this column, because
     * getRenderer ignores the row index.
     */
    private static final TableCellRenderer renderer = new DisabledCheckBoxRenderer(
                "Die Eigenschaft " + Messages.getString("tablemodeluser.coordinator.global") +
                                    " kann nur per Aktion (oder Löschung des Kontos) verändert werden.");

    private final UserTableModel source;

    CoordinatorGlobalColumn(UserTableModel model) {
        this.source = model;
    }

    @Override
    public TableCellRenderer getRenderer(int rowIndex) {
        return renderer;
    }

    @Override
    public String getName3() {
        return Messages.getString("tablemodeluser.coordinator.global");
    }

    @Override
    protected Class<Boolean> getType() {
        return Boolean.class;
    }

    @Override
    public Boolean getValue(int rowIndex) {
        return source.getUser(rowIndex).isGlobalCoordinator();
    }
}
