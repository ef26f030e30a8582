/*
 * Adds the keys of the marked left-table rows, together with all of their mapped values, to the
 * editor's selection, then repaints both tables.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

class SelectSelectedListener implements ActionListener {
    final JTable table;
    final JTable otherTable;
    final DualListEditor editor;

    SelectSelectedListener(DualListEditor editor, JTable table, JTable otherTable) {
        this.editor = editor;
        this.table = table;
        this.otherTable = otherTable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int[] selectedRows = table.getSelectedRows();

        // The selected rows are read as indices into the editor's key list.
        Object[] keys = editor.getLeftKeys(selectedRows);

        for ( Object key : keys ) {
            editor.selectKey(key);
        }

        table.repaint();

        otherTable.repaint();
    }
}
