/*
 * Adds every key of the editor, and with it every mapped value, to the selection, then repaints
 * both tables.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

class SelectAllListener2 implements ActionListener {
    final JTable table;
    final JTable otherTable;
    final DualListEditor editor;

    SelectAllListener2(DualListEditor editor, JTable table, JTable otherTable) {
        this.editor = editor;
        this.table = table;
        this.otherTable = otherTable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // selectKey is additive, so keys that are already selected are unaffected.
        for ( Object key : editor.keys) {
            editor.selectKey(key);
        }
        table.repaint();
        otherTable.repaint();
    }
}
