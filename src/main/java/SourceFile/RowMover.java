package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class RowMover implements ActionListener {

    final JTable table;

    final int count;

    final ElementPanel panel;

    RowMover(ElementPanel panel, JTable table, int count) {
        this.panel = panel;
        this.table = table;
        this.count = count;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // stop editing
        TableCellEditor editor = table.getCellEditor();
        if ((editor != null) && !editor.stopCellEditing()) {
            return;
        }

        // insert new element after current selection
        int selectedIndex = table.getSelectedRow();
        // Stops early once the model is full, so i holds the number of rows actually added.
        int i = 0;
        for (; i < count; i++) {
            panel.getModel().insertEntry(selectedIndex);
            /*
             * Model can truncate, stop filling prematurely
             */
            if (!panel.getModel().hasRoom()) {
                i++;
                break;
            }
        }

        // update selection 'index'
        if (selectedIndex < 0) {
            // With no selection, the rows went to the end; i + 1 rows from the end gives the slot
            // before the first new row, and the +1 below selects it.
            selectedIndex = table.getRowCount() - i - 1;
        }

        // switch selection to new row and refresh panel
        table.changeSelection(selectedIndex + 1, 0, false, false);
        table.requestFocusInWindow();
        panel.refresh();
    }

}
