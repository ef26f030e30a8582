/*
 * Turns the marked row indices of the right table into values through the editor and adds each
 * value to the editor's selected values.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

/**
 * Selects the values marked in the right-hand table of a {@link DualListEditor}.
 */
class SelectMarkedValuesListener implements ActionListener {
    final JTable table;
    final DualListEditor editor;

    SelectMarkedValuesListener(DualListEditor editor, JTable table) {
        this.editor = editor;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With no rows marked the array is empty, so nothing is added and only the repaint runs.
        int[] selectedRows = table.getSelectedRows();

        for ( Object value : editor.getRightValues(selectedRows) ) {
            editor.selectedValues.add(value);
        }

        table.repaint();
    }
}
