package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

/**
 * Panel which manages a list of elements in two tables backed by a {@link StringListTableModel}.
 */
public abstract class ElementPanel {

    JTable leftTable;

    JTable rightTable;

    private ComponentBarBuilder leftToolbar;

    ComponentBarBuilder rightToolbar;

    private JScrollPane leftScrollPane;

    JScrollPane rightScrollPane;

    private boolean editing = true;

    private boolean readOnly;

    private ElementDialog enlargeDialog;

    private boolean enabled = true;

    /**
     * Disables a button only in the read-only state; an empty table does not disable it.
     */
    final ApplicabilityChecker emptyValidator = activators -> {
        if (!enabled) {
            return getReadOnlyMessage();
        } else {
            return null;
        }
    };

    /**
     * Also disables insertion once the model reports no room, e.g. "Es sind maximal 10 Antworten
     * möglich." when the maximum size is 10.
     */
    final ApplicabilityChecker sizeValidator = activators -> {
        if (!enabled) {
            return getReadOnlyMessage();
        }
        if (!getModel().hasRoom()) {
            return String.format("Es sind maximal %d %s möglich.", getModel().getMaxSize(), getLabel());
        } else {
            return null;
        }
    };

    protected abstract String getLabel();

    protected abstract String getReadOnlyMessage();

    /**
     * Both tables share one model, so edits in either one show up in both.
     */
    ElementPanel(StringListTableModel model) {
        // create tables
        leftTable = new ElementTable(this, model);
        rightTable = new ElementTable(this, model);
        ColumnConfig.applyColumnWidths(leftTable, model);

        // enable multiple selection
        leftTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        rightTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        leftTable.setCellSelectionEnabled(true);
        rightTable.setCellSelectionEnabled(true);

        // create scroll panes
        leftScrollPane = GuiFactory.createScrollPane(leftTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        leftScrollPane.setEnabled(true);
        rightScrollPane = GuiFactory.createScrollPane((Component) rightTable);
        rightScrollPane.setEnabled(true);

        // getLabel is abstract and is called from this constructor, before subclass fields are
        // assigned.
        enlargeDialog = new ElementDialog(this, getLabel());
        enlargeDialog.setPreferredSize(UiConstants.XLARGE_DIALOG_SIZE);
    }

    public void setReadOnly(boolean readonly) {
        this.readOnly = readonly;
    }

    /**
     * The model is set read-only when the read-only flag is set or enabled is not set.
     */
    protected void updateState(boolean enabled) {
        getModel().setReadOnly(readOnly || !enabled);

        leftTable.setDragEnabled(enabled);
        rightTable.setDragEnabled(enabled);
        this.enabled = enabled;
        refresh();
    }

    /**
     * Creates a toolbar for the left table in the panel.
     * 
     * @return The toolbar panel, which is instance of ScrollablePanel.
     */
    public ScrollablePanel createToolbar() {
        // createToolbar must run before refresh, because refresh uses both toolbars. rightToolbar
        // is never assigned here.
        leftTable.setTransferHandler(new TableRowTransferHandler(this));
        leftTable.setDragEnabled(true);
        leftTable.setDropMode(DropMode.INSERT_ROWS);
        rightTable.setTransferHandler(new TableRowTransferHandler(this));
        rightTable.setDragEnabled(true);
        rightTable.setDropMode(DropMode.INSERT_ROWS);

        // create buttons
        IconButton2 bt1 = new IconButton2("tb_add_element", getAddElementLabel());
        bt1.addActionListener(createMoveListener(leftTable, 1));
        bt1.setDependencyValidator(sizeValidator);

        IconButton2 bt2 = new IconButton2("tb_remove_element", getDeleteLabel());
        bt2.addActionListener(createRemoveListener(leftTable));
        bt2.setDependencyValidator(emptyValidator);

        IconButton2 bt3 = new IconButton2("tb_enlarge", getEnlargeLabel());
        bt3.addActionListener(e -> {
            if (!commitEdit()) {
                return;
            }
            ActionRunner.execute(enlargeDialog);
        });

        // create up/down buttons
        IconButton2 bt4 = new IconButton2("tb_up", Messages.getString("delementpanel.bt.up"));
        bt4.addActionListener(e -> moveUp(leftTable));
        bt4.setDependencyValidator(emptyValidator);

        IconButton2 bt5 = new IconButton2("tb_down", Messages.getString("delementpanel.bt.down"));
        bt5.addActionListener(e -> moveDown(leftTable));
        bt5.setDependencyValidator(emptyValidator);

        IconButton2 bt6 = new IconButton2("tb_sort_alphabetically", getAlphaSortLabel());
        bt6.addActionListener(e -> sortAlphabetically(leftTable));
        bt6.setDependencyValidator(emptyValidator);

        IconButton2 bt7 = new IconButton2("tb_sort_numerically", getNumericSortLabel());
        bt7.addActionListener(e -> sortNumerically(leftTable));
        bt7.setDependencyValidator(emptyValidator);

        // create a component bar which tracks the table selection
        leftToolbar = new ComponentBarBuilder(
                leftScrollPane, new FormField[] { bt1, bt2, FormField.SMALL_GAP, bt3, FormField.SMALL_GAP, bt4, bt5, bt6, bt7 }
        );

        // return toolbar
        return leftToolbar.getPanel();
    }

    protected abstract String getNumericSortLabel();

    protected abstract String getEnlargeLabel();

    protected abstract String getAddElementLabel();

    /**
     * Returns an action listener to remove the selected rows.
     * 
     * @param table The table that the listener manages.
     * @return The action listener to return.
     */
    ActionListener createRemoveListener(JTable table) {
        // Aborts when the open editor rejects its value, so the rows are not removed while an edit
        // is pending.
        return e -> {
            // stop editing
            TableCellEditor editor = table.getCellEditor();
            if ((editor != null) && !editor.stopCellEditing()) {
                return;
            }

            // remove rows and refresh table
            if (!removeSelectedRows(table)) {
                return;
            }
            refresh();
        };
    }

    /**
     * Returns false when nothing is selected. Afterwards the first removed position is selected
     * again if a row still exists there, e.g. removing rows 2 to 4 of 6 selects the new row 2.
     */
    boolean removeSelectedRows(JTable table) {
        int firstRow = table.getSelectedRow();
        if (firstRow < 0) {
            return false;
        }

        // delete entries
        getModel().removeEntries(table.getSelectedRows());

        if (firstRow < table.getRowCount()) {
            table.changeSelection(firstRow, 0, false, false);
        }

        return true;
    }

    /**
     * Refreshes the toolbars.
     */
    public void refresh() {
        leftToolbar.detachBar();
        rightToolbar.detachBar();
    }

    /**
     * Returns an action listener that inserts elements.
     * 
     * @param table The table to insert elements into.
     * @param count The number of elements to insert.
     * @return The insertion action listener.
     */
    ActionListener createMoveListener(JTable table, int count) {
        return new RowMover(this, table, count);
    }

    /**
     * Inserts an entry into the model.
     * 
     * @param index The index of the element to set.
     * @param text  The text to set.
     */
    void insertElement(int index, String text, int count) {
        getModel().insertEntry(index, text, count);
    }

    /**
     * Returns the value counts of the model.
     * 
     * @return The map to return.
     */
    public HashMap<String, Integer> getElementMap() {
        return getModel().getValueCounts();
    }

    /**
     * Resets the model and refreshes the toolbars.
     */
    public void clearElements() {
        getModel().reset();
        refresh();
    }

    /**
     * Returns the number of elements that are used in the panel.
     * 
     * @return The number of elements to return.
     */
    public int getCount() {
        return getModel().countUsed();
    }

    /**
     * Places the text at the given index of the model.
     * 
     * @param index The index of the element.
     * @param text  The text to set.
     */
    public void putElement(int index, String text) {
        getModel().moveEntry(index, text);
    }

    /**
     * Returns a copy name for the given label.
     * 
     * @param text The text to copy.
     * @return The next valid copy name to return.
     */
    public String getCopyName(String text) {
        // Candidates are checked against every value and the scan restarts after each clash, so
        // the name returned never collides; the first copy has no number and the numbers start at
        // 2.
        String ret = Messages.getString("delementpanel.copyof", text);
        int i = 2;
        List<String> values = new ArrayList<>(getModel().getValues());
        for (int index = 0; index < values.size();) {
            // if the text exists, set the next one
            if (Messages.equalsCollated(values.get(index++), ret)) {
                ret = Messages.getString("delementpanel.copynof", i++, text);
                index = 0;
            }
        }

        // return copy name
        return ret;
    }

    /**
     * Stops the current editing of the answer elements and returns whether the editing was successful.
     * 
     * @return <code>true</code>, if the editing was stopped successfully, <code>false</code> otherwise.
     */
    public boolean commitEdit() {
        boolean stopped = true;
        if (leftTable.isEditing() && editing) {
            TableCellEditor editor = leftTable.getCellEditor();
            if (editor != null) {
                editing = false;
                stopped = editor.stopCellEditing();
                editing = true;
            }
        }
        return stopped;
    }

    /**
     * Commits the current edit and returns the elements of the model.
     * 
     * @return A list which represents the currently assigned elements.
     * @see #commitEdit()
     */
    public List<String> getElementNames() {
        commitEdit();
        return new ArrayList<>(getModel().getValues());
    }

    /**
     * Adds a table listener.
     * 
     * @param listener The listener to add.
     */
    public void addModelListener(TableModelListener listener) {
        getModel().addTableModelListener(listener);
    }

    /**
     * Sorts the elements of the model alphabetically.
     */
    void sortAlphabetically(JTable table) {
        // stop editing
        TableCellEditor editor = table.getCellEditor();
        if ((editor != null) && !editor.stopCellEditing()) {
            return;
        }
        getModel().sort();
        refresh();
    }

    /**
     * Sorts the elements of the model numerically.
     */
    void sortNumerically(JTable table) {
        // stop editing
        TableCellEditor editor = table.getCellEditor();
        if ((editor != null) && !editor.stopCellEditing()) {
            return;
        }
        getModel().sortCollated();
        refresh();
    }

    /**
     * Moves the selected element upwards.
     */
    void moveUp(JTable table) {
        // stop editing
        TableCellEditor editor = table.getCellEditor();
        if ((editor != null) && !editor.stopCellEditing()) {
            return;
        }
        int selectedIndex = table.getSelectedRow();
        // The first row, or no selection, cannot move up.
        if (selectedIndex < 1) {
            return;
        }
        int destination = selectedIndex - 1;
        try {
            getModel().moveEntry(destination, (String) table.getValueAt(selectedIndex, 0));
        } catch (RuntimeException ex) {
            // ignored
        }
        table.changeSelection(destination, 0, false, false);
        refresh();
    }

    /**
     * Moves the selected element downwards.
     */
    void moveDown(JTable table) {
        // stop editing
        TableCellEditor editor = table.getCellEditor();
        if ((editor != null) && !editor.stopCellEditing()) {
            return;
        }
        int selectedIndex = table.getSelectedRow();
        // The last row, or a one-row table, cannot move down. With no selection, -1 gets through
        // here, since -1 is never more than the row count minus 2.
        if (selectedIndex > (table.getRowCount() - 2)) {
            return;
        }
        int destination = selectedIndex + 1;
        try {
            // The target is one past the destination, so destination + 1 is used, which suggests
            // the model removes the entry before inserting it.
            getModel().moveEntry(destination + 1, (String) table.getValueAt(selectedIndex, 0));
        } catch (RuntimeException ex) {
            // ignored
        }
        table.changeSelection(destination, 0, false, false);
        refresh();
    }

    protected abstract StringListTableModel getModel();

    protected abstract String getAlphaSortLabel();

    protected abstract String getDeleteLabel();

    protected abstract String getInsertTenLabel();

    protected abstract String getInsertEmptyLabel();

}
