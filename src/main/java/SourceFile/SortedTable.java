/*
 * Adds multi-column sorting to a JTable: a TableRowSorter over the data model, a header mouse
 * listener that changes sort keys on click, and a header renderer that draws an arrow on each
 * sorted column. Sort state is held twice, as index-based keys in the row sorter and as column
 * names in sortKeys, which the mouse listener keeps in step. setModel and updateSorting map the
 * names back to indices, so a sort carries over to new models and column sets. String columns
 * without a model comparator use ComparatorUtil.STRING_COMPARATOR.
 */
package SourceFile;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableRowSorter;

import org.jetbrains.annotations.Nullable;

public class SortedTable<T> {
    JTable table;
    /**
     * True only when both the caller and the model allow sorting; header clicks are ignored
     * otherwise.
     */
    boolean sortable;
    private TableRowSorter<AbstractDataTableModel<T>> rowSorter;
    /**
     * Assigned by setModel; used for column names, comparators, hasRows and reload.
     */
    AbstractDataTableModel<T> model;
    /**
     * Remembered sort by column name in priority order; the first entry is the primary key.
     */
    List<SortEntry> sortKeys;

    public SortedTable(JTable table, AbstractDataTableModel<T> model, boolean sortable) {
        this.table = table;
        this.sortable = sortable && model.isSortable();
        sortKeys = new ArrayList<>();
        rowSorter = new TableRowSorter<>();
        rowSorter.setModel(model);
        // Subclasses may return initial keys from defaultSortKeys; the base class returns none.
        rowSorter.setSortKeys(defaultSortKeys());
        table.setRowSorter(rowSorter);

        JTableHeader tableHeader = table.getTableHeader();
        MouseListener[] mouseListeners = tableHeader.getMouseListeners();

        // Replace the default header mouse handler by a wrapper that handles sorting clicks
        for (MouseListener listener : mouseListeners) {
            // Only a BasicTableHeaderUI handler is replaced; under a header UI without one, no
            // wrapper is installed and header clicks do not sort.
            if (listener instanceof BasicTableHeaderUI.MouseInputHandler) {
                SortHeaderMouseListener wrapper = new SortHeaderMouseListener(this, (BasicTableHeaderUI.MouseInputHandler) listener);
                tableHeader.removeMouseListener(listener);
                tableHeader.addMouseListener(wrapper);
            }
        }

        // Installed after the sorter so the renderer can read its keys when painting.
        tableHeader.setDefaultRenderer(new SortHeaderRenderer(this, tableHeader.getDefaultRenderer()));
    }

    /**
     * Sort keys are computed from the new model before the sorter gets it; columns whose names are
     * missing from the new model drop out of the sort.
     */
    public void setModel(AbstractDataTableModel<T> model) {
        // this.model must point at the new model before currentSortKeys runs, since the names are
        // looked up in its columns.
        this.model = model;
        List<? extends RowSorter.SortKey> list = currentSortKeys();
        rowSorter.setModel(model);
        // Setting the sorter's model resets its keys, so the remembered keys are set again right
        // afterwards.
        rowSorter.setSortKeys(list);
        updateComparators();
    }

    public void updateComparators() {
        for (int i = 0; i < model.getColumnCount(); i++) {

            // A model comparator takes precedence; other String columns get STRING_COMPARATOR, and
            // the rest get null, so the sorter falls back to its default for that column class.
            Comparator<?> comparator = model.getComparator(i);
            if (comparator == null) {
                if (model.getColumnClass(i).equals(String.class)) {
                    comparator = ComparatorUtil.STRING_COMPARATOR;
                }
            }
            rowSorter.setComparator(i, comparator);
        }
    }

    /**
     * Applies the remembered sort again after the columns changed, matching the columns by name.
     */
    public void updateSorting() {
        rowSorter.setSortKeys(currentSortKeys());
        updateComparators();
    }

    // Maps the remembered column names back to column indices of the current model
    private List<? extends RowSorter.SortKey> currentSortKeys() {
        List<RowSorter.SortKey> list = new ArrayList<>();

        // Example: [("Name", ASCENDING)] with "Name" now at index 3 gives the key (3, ASCENDING);
        // a name missing from the model gives no key, and a name shared by two columns gives one
        // key for each.
        for (SortEntry entry : this.sortKeys) {
            String columnName = entry.getColumnName();

            for (int i = 0; i < this.model.getColumnCount(); ++i) {
                if (columnName.equals(this.model.getColumnName(i))) {
                    list.add(new RowSorter.SortKey(i, entry.getSortOrder()));
                }
            }
        }

        return list;
    }

    protected List<? extends RowSorter.SortKey> defaultSortKeys() {
        return Collections.emptyList();
    }


    /**
     * Returns null for a column with no key or an UNSORTED key, so no arrow is drawn; otherwise
     * the arrow's depth is the key's position, 0 for the primary key.
     */
    protected Icon sortIcon(int modelColumnIndex, int fontSize) {
        RowSorter.SortKey sortKey = findSortKey(modelColumnIndex);
        if (sortKey == null) {
            return null;
        } else {
            SortOrder sortOrder = sortKey.getSortOrder();
            if (sortOrder == SortOrder.UNSORTED) {
                return null;
            } else {
                return new SortArrowIcon(
                        sortOrder == SortOrder.DESCENDING,
                        fontSize,
                        sortKeyIndex(modelColumnIndex));
            }
        }
    }

    private int sortKeyIndex(int modelColumnIndex) {
        RowSorter.SortKey sortKey1 = this.findSortKey(modelColumnIndex);
        if (sortKey1 == null) {
            return -1;
        } else {
            // The key was taken from this same list, so indexOf yields its position.
            return this.table.getRowSorter().getSortKeys().indexOf(sortKey1);
        }
    }

    /**
     * Searches the live row sorter's keys, not sortKeys; returns null when the column has no key.
     */
    RowSorter.SortKey findSortKey(int columnIndex) {
        for (RowSorter.SortKey sortKey : this.table.getRowSorter().getSortKeys()) {
            if (sortKey.getColumn() == columnIndex) {
                return sortKey;
            }
        }

        return null;
    }

    public boolean hasRows() {
        return model.isLoaded();
    }
    public void setRowFilter(@Nullable FilterBase<T> filter){
        // A null filter shows every row.
        rowSorter.setRowFilter(filter);
    }

    public void reload() {
        model.onRefresh();
    }
}
