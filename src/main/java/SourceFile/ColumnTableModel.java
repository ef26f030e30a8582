package SourceFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NonNls;

/**
 * @see TableColumn2
 */
public abstract class ColumnTableModel<T> extends AbstractTableModel {

    private static final Logger logger = Logger.getLogger(ColumnTableModel.class.getName());
    private static ColumnFilter columnFilter;
    protected TableColumn2<?>[] columns;
    protected ColumnConfig config;
    private boolean editable = true;

    public abstract TableColumn2<?>[] getColumns();

    protected ColumnTableModel() {
        this(true);
    }

    protected ColumnTableModel(boolean applySettings) {
        // Runs inside the superclass constructor, so getConfigName must not depend on subclass
        // fields.
        config = new ColumnConfig(getConfigName());
        if (applySettings) {
            applyConfiguration();
        }
    }

    /**
     * wird fuer config verwendet
     */
    @NonNls
    protected abstract String getConfigName();


    @SuppressWarnings({"ForLoopReplaceableByForEach"})
    public void applyConfiguration() {
        // The subclass getColumns and getSavedConfig run before its fields are set when this is
        // called from the constructor.
        ArrayList<ColumnSetting> crSettings = config.resolveColumns(getColumns(), getSavedConfig());
        Set<TableColumn2> invisible = new HashSet<TableColumn2>();
        ArrayList<TableColumn2> visible = new ArrayList<TableColumn2>();

        // add all invisible columns
        TableColumn2[] columns = getColumns();
        for (TableColumn2 column : columns) {
            // Columns that TableColumn2 reports as invisible are collected first and removed again
            // if the configuration lists them.
            if (!column.isVisible()) {
                invisible.add(column);
            }
        }

        // add all visible columns
        for (ColumnSetting columnSetting : crSettings) {
            for (TableColumn2 aColumn : columns) {
                // The check against visible stops two settings with the same name from adding one
                // column twice.
                if (Messages.equalsCollated(aColumn.getName3(), columnSetting.getName()) && !visible.contains(aColumn)) {
                    aColumn.setWidth(columnSetting.getWidth());
                    visible.add(aColumn);
                    invisible.remove(aColumn);
                    break;
                }
            }
        }

        // add all columns to the table model, first the visible ones in right order, then the invisible
        for (TableColumn2 column : invisible) {
            visible.add(column);
        }

        // apply the new columns
        this.columns = new TableColumn2[visible.size()];
        for (int i = 0; i < this.columns.length; i++) {
            this.columns[i] = visible.get(i);
        }
    }

    /**
     * Bietet den gespeicherte Konfigurations-String fuer die konkreten Spalten
     */
    protected abstract String getSavedConfig();

    /**
     * Delivers the number of columns
     *
     * @return number of columns
     */
    @Override
    public int getColumnCount() {
        return columns.length;
    }

    /**
     * Gets the value in a specific column and row.
     *
     * @param rowIndex    row index
     * @param columnIndex column index
     * @return Object
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return columns[columnIndex].getValue(rowIndex);
    }


    /**
     * Sets the value for a specific column and row.
     *
     * @param o           the object to set
     * @param rowIndex    row index
     * @param columnIndex column index
     */
    @Override
    public void setValueAt(Object o, int rowIndex, int columnIndex) {

        // A non-null result is an error text; it is shown and the edit is dropped.
        String error = columns[columnIndex].getText(rowIndex, o);
        if (error != null) {
            MessageBus.error(error);
            return;
        }

        Object value = columns[columnIndex].getValue(rowIndex);
        boolean rowUpdated = false;

        if (value == null) {
            if (o != null) {
                rowUpdated = true;
            }
        } else if (!value.equals(o)) {
            rowUpdated = true;
        }

        // Listeners and onRowUpdated are only notified when the value really changed.
        if (rowUpdated) {
            columns[columnIndex].setValue(o, rowIndex);

            onRowUpdated(getRowObject(rowIndex));

            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    protected void onRowUpdated(T rowObject) {
    }

    /**
     * Gets the name of a specific column.
     *
     * @param columnIndex column index
     * @return String
     */
    @Override
    public String getColumnName(int columnIndex) {
        return columns[columnIndex].getName3();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        TableColumn2<?> column = columns[columnIndex];
        if (columnFilter != null && !columnFilter.accepts(column.getClass())) {
            return false;
        }

        // This reads as (editable && isCellEditable) || isSelectable, so selectable cells stay
        // editable even when the model is locked.
        return editable && column.isCellEditable(rowIndex) || column.isSelectable(rowIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columns[columnIndex].getType();
    }

    /**
     * Returns the comparator for a specific column
     *
     * @param columnIndex column index
     * @return Comparator
     */
    public Comparator<?> getComparator(int columnIndex) {
        return columns[columnIndex].getComparator();
    }

    /**
     * Returns the formatter for a specific column
     *
     * @param columnIndex column index
     * @return Formatter
     */
    public Formatter getFormatter(int columnIndex) {
        return columns[columnIndex].getCustomRenderer();
    }

    /**
     * Liefert das Objekt der Zeile.
     */
    public abstract T getRowObject(int row);

    @Override
    public abstract int getRowCount();

    public int getPreferredWidth(int columnIndex) {
        return columns[columnIndex].getWidth();
    }

    public int getMaxWidth(int columnIndex) {
        return columns[columnIndex].getScreenWidth();
    }

    /**
     * Returns if a column is sorted
     *
     * @param columnIndex column index
     * @return true if the column is sorted
     */
    public boolean isSorted(int columnIndex) {
        // The maximum width slot doubles as the sort index here; -1 means not sorted.
        return columns[columnIndex].getMaxWidth() != -1;
    }

    /**
     * Returns the index the column is sorted on
     *
     * @param columnIndex column index
     * @return sort index, or -1 if not sorted
     */
    public int getSortIndex(int columnIndex) {
        return columns[columnIndex].getMaxWidth();
    }

    public boolean setColumnVisible(TableColumn2<?> column, boolean visible) {
        // The last remaining column cannot be hidden.
        if (!visible && columns.length == 1)
            return false;
        if (visible)
            addColumn(column);
        else
            removeColumn(column);
        fireTableStructureChanged();
        return true;
    }

    /**
     * Entfernt die Spalte aus diesem Model, falls sie enthalten ist.
     */
    private void removeColumn(TableColumn2<?> column) {
        if (!containsColumn(column)) {
            return;
        }

        TableColumn2[] newColumns = new TableColumn2[columns.length - 1];
        int index = indexOfColumn(column, columns);
        System.arraycopy(columns, 0, newColumns, 0, index);
        // Shifts the tail left by one to close the gap.
        System.arraycopy(columns, index + 1, newColumns, index + 1 - 1,
                columns.length - (index + 1));
        columns = newColumns;
    }

    /**
     * Fuegt die Spalte in dieses Model hinzu, falls sie noch nicht enthalten ist.
     */
    private void addColumn(TableColumn2<?> column) {
        if (containsColumn(column)) {
            return;
        }

        TableColumn2[] newColumns = new TableColumn2[columns.length + 1];
        // The index comes from the full column list, so a column returns to its original place if
        // the earlier columns are still shown.
        int index = indexOfColumn(column, getColumns());

        if (index < 0) {
            // an den Anfang
            newColumns[0] = column;
            System.arraycopy(columns, 0, newColumns, 1, columns.length);
        } else if (index >= columns.length) {
            System.arraycopy(columns, 0, newColumns, 0, columns.length);
            newColumns[newColumns.length - 1] = column;
        } else {
            System.arraycopy(columns, 0, newColumns, 0, index);
            newColumns[index] = column;
            System.arraycopy(columns, index, newColumns, index + 1, columns.length - index);
        }

        columns = newColumns;
    }

    private int indexOfColumn(TableColumn2<?> column, TableColumn2<?>[] columnsArray) {
        for (int i = 0; i < columnsArray.length; i++) {
            if (columnsArray[i].equals(column)) {
                return i;
            }
        }
        return -1;
    }

    public boolean[] getColumnVisibility() {
        TableColumn2[] columnsArray = getColumns();
        boolean[] columnVisibility = new boolean[columnsArray.length];
        for (int i = 0; i < columnsArray.length; i++) {
            TableColumn2<?> column = columnsArray[i];
            columnVisibility[i] = containsColumn(column);
        }
        return columnVisibility;
    }

    private boolean containsColumn(TableColumn2<?> column) {
        for (TableColumn2<?> transferColumn : columns) {
            if (column.equals(transferColumn)) {
                return true;
            }
        }
        return false;
    }

    public void saveColumnSettings(TableColumnModel tableColumns) {
        applyColumnModel(tableColumns);

        MessageBus.info(Messages.getString("generic.in.colselection.saved"));
    }

    /**
     * Same as {@link #saveColumnSettings(TableColumnModel)}: the column menu's "save column
     * selection" entry.
     */
    public void apply(TableColumnModel tableColumns) {
        saveColumnSettings(tableColumns);
    }

    /**
     * Stores the order and the widths of the table's columns in the configuration, without a
     * message to the user.
     */
    public void applyColumnModel(TableColumnModel tableColumns) {
        List<TableColumn> columns = getTableColumns(tableColumns);
        String columnSelection = config.toConfigString(columns);

        // showError receives the configuration string; an empty string means the configuration was
        // too long to save.
        showError(columnSelection);

        applyColumnWidths(columns);
    }

    /**
     * Sets the widths of the table's columns from the columns of this model, the other way round
     * from {@link #applyColumnModel(TableColumnModel)}; the minimum width is half the preferred
     * width. Columns missing from this model are logged and skipped.
     */
    public void applyColumnWidths(TableColumnModel tableColumns) {
        for (TableColumn tableColumn : getTableColumns(tableColumns)) {
            int colIndex = findColumn(tableColumn.getIdentifier().toString());
            if (colIndex == -1) {
                logger.severe("could not find column for " + tableColumn.getIdentifier());
                continue;
            }
            int width = getPreferredWidth(colIndex);
            tableColumn.setPreferredWidth(width);
            tableColumn.setMinWidth(width / 2);
            tableColumn.setMaxWidth(getMaxWidth(colIndex));
        }
    }

    /**
     * Copies the current on-screen widths back into the matching columns by header name.
     */
    private void applyColumnWidths(List<TableColumn> columnsList) {
        for (TableColumn tableColumn : columnsList) {
            for (TableColumn2 column : columns) {
                if (Messages.equalsCollated(column.getName3(), String
                        .valueOf(tableColumn.getHeaderValue()))) {
                    column.setWidth(tableColumn.getWidth());
                    break;
                }
            }
        }
    }

    protected List<TableColumn> getTableColumns(TableColumnModel tableColumns) {
        List<TableColumn> columns = new LinkedList<TableColumn>();
        for (int i = 0; i < tableColumns.getColumnCount(); i++) {
            TableColumn column = tableColumns.getColumn(i);
            columns.add(column);
        }
        return columns;
    }


    protected abstract void showError(String error);


    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
