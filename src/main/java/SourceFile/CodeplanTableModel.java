/*
 * Table model with two columns, answer and codeplan value, whose row count follows the owning
 * dialog's rows list; each edit passes column validation before it is stored.
 */
package SourceFile;

@SuppressWarnings("unchecked")
class CodeplanTableModel extends AbstractDataTableModel {

    final AnswerCodePlanDialog owner;

    CodeplanTableModel(AnswerCodePlanDialog owner) {
        this.owner = owner;
    }


    @Override
    public void setValueAt(Object value, int row, int col) {
        // A non-null result is an error message; it is reported and the edit is dropped, leaving
        // the cell unchanged.
        String oldError = columns[col].validateValue(row,value);
        if (null != oldError) {
            MessageBus.error(oldError);
            return;
        }
        // Skips the write when both the old and the new value are null, so committing an untouched
        // empty cell changes nothing.
        if (columns[col].getValue(row) != null || value != null) {
            columns[col].setValue(value, row);
            onRowUpdated(getAnswer(row));
            fireTableCellUpdated(row,col);
        }
    }


    @Override
    public TableColumn2<?> [] getColumns() {
        return new TableColumn2<?>[] { new AnswerColumn(this), new CodeplanValueColumn(this) };
    }


    @Override
    protected String getConfigName() {
        return "AnswersCodePlanTableModel";
    }


    @Override
    protected String getSavedConfig() {
        return null;
    }


    @Override
    protected void showError(String identifier) {
        // noop
    }


    /**
     * Always null, so onRowUpdated and getRowObject receive null for every row.
     */
    public String getAnswer(int row) {
        return null;
    }


    @Override
    public int getRowCount() {
        return owner.rows.size();
    }


    @Override
    public Object getRowObject(int row) {
        return getAnswer(row);
    }
}
