/*
 * Gives the field a hand cursor and the clear tooltip while the mouse is over the icon strip at
 * its right edge, and restores the previous cursor and tooltip when the mouse leaves it.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

class ClearCursorListener extends MouseAdapter {
    final ClearableTextField field;

    ClearCursorListener(ClearableTextField field) {
        this.field = field;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int x = e.getX();

        // Pixels to the right of this x belong to the icon; for example, width 200 and inset 20
        // give maxX 180, so x 181 is on the icon.
        int maxX = field.getWidth() - field.iconInset;

        ClearableTextField.LOG.log(Level.FINE, "x: " + x + " maxx: " + maxX);

        // The saved cursor also serves as the "already swapped" flag, so the original cursor and
        // tooltip are captured once on entry and restored once on exit; both are static and shared
        // by every clearable field.
        if (x > maxX && ClearableTextField.savedCursor == null) {
            ClearableTextField.savedCursor = field.getCursor();
            ClearableTextField.savedToolTip = field.getToolTipText();
            field.setCursor(SwingHelpers.HAND_CURSOR);
            field.setToolTipText(field.getClearToolTip());
        } else if (x <= maxX && ClearableTextField.savedCursor != null) {
            field.setCursor(ClearableTextField.savedCursor);
            field.setToolTipText(ClearableTextField.savedToolTip);
            ClearableTextField.savedCursor = null;
        }
    }
}
