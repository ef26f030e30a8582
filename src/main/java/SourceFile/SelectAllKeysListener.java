/*
 * Action listener for a DualListEditor that calls deselectKey for every key in the editor's keys,
 * then repaints both tables so each shows the new state.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

class SelectAllKeysListener implements ActionListener {
    final JTable table;
    final JTable otherTable;
    final DualListEditor editor;

    SelectAllKeysListener(DualListEditor editor, JTable table, JTable otherTable) {
        this.editor = editor;
        this.table = table;
        this.otherTable = otherTable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Deselects every key, although this listener is wired to the "Alle wählen" button; its
        // counterpart SelectAllListener2 selects them all.
        for ( Object key : editor.keys) {
            editor.deselectKey(key);
        }
        table.repaint();
        otherTable.repaint();
    }
}
