/*
 * Supplies the action column of the error log table, showing the action name stored with each
 * logged entry.
 */
package SourceFile;

class ActionColumn
extends TableColumn2 {
    final ErrorLogTableModel table;

    ActionColumn(ErrorLogTableModel model) {
        this.table = model;
    }

    @Override
    public String getName3() {
        return "Aktion";
    }

    /**
     * A null action name becomes an empty string, so rows without one show a blank cell.
     */
    public String getActionText(int row) {
        String string = this.table.getRow(row).getActionName();
        if (string == null) {
            return "";
        }
        return string;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public Object getValue(int row) {
        return this.getActionText(row);
    }
}
