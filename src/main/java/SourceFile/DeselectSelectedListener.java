/*
 * Removes the keys of the marked left-table rows from the editor's selection, which also drops
 * every value mapped to those keys, then repaints both tables to show the new state.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

class DeselectSelectedListener implements ActionListener {
    final JTable table;
    final JTable otherTable;
    final DualListEditor editor;

    DeselectSelectedListener(DualListEditor editor, JTable table, JTable otherTable) {
        this.editor = editor;
        this.table = table;
        this.otherTable = otherTable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int[] selectedRows = table.getSelectedRows();

        // Row indices map straight into the editor's key list, so the table rows follow that
        // list's order.
        Object[] keysKeys = editor.getLeftKeys(selectedRows);

        for ( Object key : keysKeys ) {
            editor.deselectKey(key);
        }

        table.repaint();

        otherTable.repaint();
    }
}
