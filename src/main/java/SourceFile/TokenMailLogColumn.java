/*
 * Editable check-box column for whether each area allows token mail logging; ArchiveModel adds it
 * only to unrestricted models where the feature is allowed. validate lets the flag be switched off
 * at any time, and switched on only when isMailLogInherited returns true for the row. setValue
 * stores the flag and then refreshes the whole table.
 */
package SourceFile;

class TokenMailLogColumn extends TableColumn2 {

    final ArchiveModel model;

    TokenMailLogColumn(ArchiveModel model) {
        this.model = model;
    }

    @Override
    protected Class<Boolean> getType() {
        return Boolean.class;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    public Boolean getTokenMailLog(int row) {
        return model.itemAt(row).isMailLogAllowed();
    }

    public void setTokenMailLog(Boolean value, int row) {
        model.itemAt(row).setMailLog(value);
        // The update spans rows 0 through getRowCount() - 1, so every row is redrawn, not only the
        // edited one.
        model.fireTableRowsUpdated(0, model.getRowCount() - 1);
    }


    @Override
    public int getDefaultWidth() {
        return 80;
    }

    @Override
    public String getName3() {
        return Messages.getString("areaeditor.tokenmaillogging");
    }

    /**
     * Example: unticking always returns null. Ticking a row whose isMailLogInherited is false
     * returns the localized not-allowed message, and ticking one where it is true returns null.
     */
    protected String validateTokenMailLog(int row, Boolean value) {
        if (!value) {
            return null;
        }
        if (!model.itemAt(row).isMailLogInherited()) {
            return Messages.getString("areaeditor.er.notokenmaillog");
        }
        return null;
    }


    @Override
    protected String validate(int rowIndex, Object aValue) {
        return validateTokenMailLog(rowIndex, (Boolean) aValue);
    }


    @Override
    public void setValue(Object aValue, int rowIndex) {
        setTokenMailLog((Boolean) aValue, rowIndex);
    }

    @Override
    public Object getValue(int rowIndex) {
        return getTokenMailLog(rowIndex);
    }
}
