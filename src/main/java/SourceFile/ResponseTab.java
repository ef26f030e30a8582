/*
 * Settings view for ResponsePage that lazily creates a simple parameter table model from the
 * length of the settings specs and hands back that same model when the view is left.
 */
package SourceFile;

/**
 * Creates {@link ResponsePage}-specific model.
 */
class ResponseTab extends ParamSettingsView {
    final ResponsePage owner;

    ResponseTab(ResponsePage page, SettingsSection specs) {
        super(specs);
        this.owner = page;
    }

    @Override
    public DbParamsTableModel getTableModel() {
        if (tableModel == null) {
            tableModel = new SimpleDbParamsTableModel(null, null, specs.length);
        }
        return tableModel;
    }

    @Override
    public AbstractDataTableModel onLeave() {
        return getTableModel();
    }
}
