/*
 * Moves the marked rows of the right table one step up in the editor's value order, keeping the
 * same values marked.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

class MoveUpListener implements ActionListener {
    final JTable table;
    final DualListEditor editor;

    MoveUpListener(DualListEditor editor, JTable table) {
        this.editor = editor;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int[] selectedRows = table.getSelectedRows();
        // The values are taken before the move so that selectRows can find them again with indexOf
        // at their new positions.
        Object[] selectedItems = editor.getRightValues(selectedRows);

        Stuff.moveUp(editor.values, selectedRows);

        editor.selectRows( selectedItems, table );

        table.repaint();
    }
}
