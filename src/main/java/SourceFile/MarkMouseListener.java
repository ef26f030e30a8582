/*
 * Turns mouse input on one grid cell into mark toggles for that cell.
 */
package SourceFile;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MarkMouseListener extends MouseAdapter {

    final VerifyView view;
    final MarkLabel cell;

    MarkMouseListener(MarkLabel cell, VerifyView view) {
        this.cell = cell;
        this.view = view;
    }

    /**
     * The test masks the extended modifiers with the left button bit and compares the result to
     * 1024, the value of that mask, so it is true whenever the left button is held.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        // toggle while dragging over cells with the left button held down
        if (cell.file != null && (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 1024) {
            cell.toggleValue();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Empty cells are skipped, so no mark is ever stored under a null key.
        if (cell.file == null) {
            return;
        }
        cell.toggleValue();
    }
}
