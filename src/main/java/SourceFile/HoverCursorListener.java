/*
 * Mouse listener that shows the hand cursor while the pointer is over its button and the default
 * cursor again once the pointer leaves it.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class HoverCursorListener extends MouseAdapter {
    final JButton button;

    HoverCursorListener(KlausToolbarTheme klausToolbarTheme, JButton button) {
        this.button = button;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        button.setCursor(SwingHelpers.HAND_CURSOR);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        button.setCursor(SwingHelpers.DEFAULT_CURSOR);
    }
}
