/*
 * Supplies the answer-correction table: one row per answer key of the editor, shown in three
 * columns that all read the same ResultEditor. The columns need the editor, so the base class is
 * built without configuration and the configuration is applied only after the field is set.
 */
package SourceFile;

class AnswerCorrectionTableModel extends ColumnTableModel {

    private TableColumn2<?>[] columnsCache;
    final ResultEditor context;

    AnswerCorrectionTableModel(ResultEditor context) {
        // The columns take the editor, so the configuration is applied once it is set.
        super(false);
        this.context = context;
        applyConfiguration();
    }

    @Override
    protected String getConfigName() {
        return "TableModelAnswerCorrection";
    }

    @Override
    protected String getSavedConfig() {
        //currently always use the default config.
        return null;
    }

    @Override
    public int getRowCount() {
        return context.answerKeys.size();
    }


    @Override
    public TableColumn2<?>[] getColumns() {
        // The columns are built on the first request and the same array is returned on every later
        // call, so any state held by a column survives refreshes.
        if (null == columnsCache) {
            columnsCache = new TableColumn2<?>[]{
                    new CorrectionToggleColumn(context),
                    new AnswerTextColumn(context),
                    new CorrectFlagColumn(context),
            };
        }
        return columnsCache;
    }

    public String getAnswerAt(int rowIndex) {
        return null;
    }

    @Override
    protected void showError(String msg) {

    }

    @Override
    public Object getRowObject(int row) {
        return getAnswerAt(row);
    }


}
