/*
 * Consumes mouse presses, releases and clicks whether or not the overlay is visible, unlike the
 * key listener, which checks visibility first.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Takes all mouse input of the wait overlay, so that the window below gets no clicks while the
 * overlay is shown; a press also moves the focus to the overlay, which then takes the keys.
 */
class OverlayMouseListener extends MouseAdapter {
    final OverlayPanel overlay;

    OverlayMouseListener(OverlayPanel overlay) {
        this.overlay = overlay;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Focus is requested before the event is consumed, so later key events go to the overlay
        // and its key listener.
        overlay.requestFocusInWindow();
        e.consume();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        e.consume();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        e.consume();
    }
}
