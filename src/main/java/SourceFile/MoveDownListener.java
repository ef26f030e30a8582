/*
 * Moves the marked rows of the right table one step down in the editor's value order and marks the
 * same values again at their new positions.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

class MoveDownListener implements ActionListener {
    final JTable table;
    final DualListEditor editor;

    MoveDownListener(DualListEditor editor, JTable table) {
        this.editor = editor;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int[] selectedRows = table.getSelectedRows();
        // The values are captured before the move because afterwards the same row indices point at
        // different values.
        Object[] selectedItems = editor.getRightValues(selectedRows);

        Stuff.moveDown(editor.values, table.getSelectedRows());

        editor.selectRows( selectedItems, table );

        table.repaint();
    }
}
