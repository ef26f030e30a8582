/*
 * Supplies the account column of the error log table, showing the user name stored with each
 * logged entry as text.
 */
package SourceFile;

class AccountColumn
extends TableColumn2 {
    final ErrorLogTableModel table;

    AccountColumn(ErrorLogTableModel model) {
        this.table = model;
    }

    @Override
    public String getName3() {
        return "Konto";
    }

    /**
     * A null user name becomes an empty string, so the cell never shows null.
     */
    public String getAccountText(int row) {
        String string = this.table.getRow(row).getUsername();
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
        return this.getAccountText(row);
    }
}
