/*
 * Mouse listener for a BasePanel's table that, on a right-button press, selects the row under the
 * pointer through the panel.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Selects the row under the pointer on a right click, which the table does not do by itself, so
 * the panel's actions apply to the row that was clicked.
 */
class RowMouseAdapter extends MouseAdapter {
    private final BasePanel<?> source;

    RowMouseAdapter(BasePanel<?> view) {
        this.source = view;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        if (!SwingUtilities.isRightMouseButton(event)) {
            return;
        }
        // A point outside any row gives -1, so a right click on empty table space changes nothing.
        int row = source.table.rowAtPoint(event.getPoint());
        // A row that is already part of a multiple selection keeps that selection.
        if (row >= 0 && !source.table.isRowSelected(row)) {
            source.selectRow(row);
        }
    }
}
