/*
 * Action that empties the editor's selectedValues and then repaints the table, since no table
 * model event is fired that would redraw it.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

/**
 * Deselects every value of the right-hand table of a {@link DualListEditor}.
 */
class DeselectAllValuesListener implements ActionListener {
    final JTable table;
    final DualListEditor editor;

    DeselectAllValuesListener(DualListEditor editor, JTable table) {
        this.editor = editor;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.selectedValues.clear();

        table.repaint();
    }
}
