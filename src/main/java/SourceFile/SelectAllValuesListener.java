/*
 * Adds all of the editor's values to its selected values in one step, then repaints only the given
 * table, the one that shows those values.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

/**
 * Selects every value of the right-hand table of a {@link DualListEditor}.
 */
class SelectAllValuesListener implements ActionListener {
    final JTable table;
    final DualListEditor editor;

    SelectAllValuesListener(DualListEditor editor, JTable table) {
        this.editor = editor;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.selectedValues.addAll(editor.values);

        table.repaint();
    }
}
