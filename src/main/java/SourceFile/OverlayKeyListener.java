/*
 * Consumes every key press, release and typed event while the overlay is visible. When the overlay
 * is hidden, the events pass on unchanged.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Takes all key input of the wait overlay while it is shown, so that typing does not reach the
 * window below.
 */
class OverlayKeyListener extends KeyAdapter {
    final OverlayPanel overlay;

    OverlayKeyListener(OverlayPanel overlay) {
        this.overlay = overlay;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Each handler checks visibility itself, so the listener can stay attached while the
        // overlay is hidden.
        if (overlay.isVisible()) {
            e.consume();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (overlay.isVisible()) {
            e.consume();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (overlay.isVisible()) {
            e.consume();
        }
    }
}
