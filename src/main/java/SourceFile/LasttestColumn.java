/*
 * Checkbox column of the coordinator projects table showing whether load-test features are enabled
 * for each project. The value comes from the portal settings, with the project cast to TextStore.
 * Every row uses the one shared disabled renderer from CoordProjectTableModel.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class LasttestColumn extends TableColumn2 {
    final CoordProjectTableModel model;

    LasttestColumn(CoordProjectTableModel model) {
        this.model = model;
    }

    public Boolean getValue65(int row) {
        TextStore project = (TextStore) model.projectAt(row);
        return PortalSettings.loadTestFeatures.isEnabled(project);
    }

    @Override
    public TableCellRenderer getRenderer(int rowIndex) {
        return CoordProjectTableModel.lasttestRenderer;
    }

    @Override
    public String getName3() { return Messages.getString("qpnewproject.lasttest", new Object[0]); }

    @Override
    protected Class<Boolean> getType() { return Boolean.class;}

    @Override
    public Object getValue(int row) { return getValue65(row); }

}
