package SourceFile;

import java.awt.Color;
import java.util.Collection;

public abstract class AbstractDataTableModel<T> extends ColumnTableModel<T> implements Switchable {
    public static final FormattingCellRenderer DEFAULT_HIGHLIGHT = new FormattingCellRenderer(Color.GRAY,
            Integer.valueOf(2), true);

    private boolean sortingEnabled = true;

    protected AbstractDataTableModel(boolean canEdit) {
        super(canEdit);
    }

    protected AbstractDataTableModel() {
    }

    /**
     * Saved column configuration is read from Config under this model's key.
     */
    @Override
    protected String getSavedConfig() {
        return Config.get(config.getKey());
    }

    @Override
    protected void showError(String string) {
        Config.set(config.getKey(), string);
    }

    /**
     * Matches names with collation instead of exact equality, and returns -1 when no column
     * matches.
     */
    @Override
    public int findColumn(String columnName) {
        for (int i = 0; i < getColumnCount(); i++) {
            if (Messages.equalsCollated(columnName, getColumnName(i))) {
                return i;
            }
        }

        return -1;
    }

    public LanguageSelectionMarker getRowDecorator() {
        return null;

    }

    public void onRefresh() {
    }

    /**
     * Loads the data of all rows in one step, before many rows are used at once. Models whose
     * rows load lazily override this; the others have their data at hand already.
     */
    public void preload() {
        // rows of this model need no bulk loading
    }

    @Override
    public boolean isSwitchedOn() {
        return true;
    }

    public void setItems(Collection<T> surveys) {

    }

    /**
     * Whether the model holds rows; a table without rows is loaded before it is sorted or
     * refreshed.
     */
    public boolean isLoaded() {
        return getRowCount() > 0;
    }

    /**
     * Turns sorting of the rows off or on; it is on by default.
     */
    public void setSortingEnabled(boolean sortingEnabled) {
        this.sortingEnabled = sortingEnabled;
    }

    protected boolean isSortable() {
        return sortingEnabled;
    }

    /**
     * Whether the cells of the column are edited as text, in the table's sized text field: an
     * editable column of texts. A tick column keeps the table's check box, which a click toggles.
     */
    public boolean isColumnEditable(int columnIndex) {
        return columns[columnIndex].isEditable() && getColumnClass(columnIndex) == String.class;
    }

    /**
     * The number of characters the cell editor of the column takes: the longest value the column
     * holds (its maximum width, for instance 40 for a city), 0 where it sets no limit.
     */
    public int getColumnEditorValue(int columnIndex) {
        return Math.max(columns[columnIndex].getMaxWidth(), 0);
    }

    public TableColumnDescriptor getExporter() {
        return null;
    }
}
