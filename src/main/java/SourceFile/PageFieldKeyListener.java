/*
 * Calls the navigator's updateButtons after every key release in the page field, so the previous
 * and next buttons follow each edit, deletions included, as it is typed.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keeps the navigator's previous and next buttons in step with the page number while it is typed
 * into the field.
 */
class PageFieldKeyListener extends KeyAdapter {

    final PageNavigator navigator;

    PageFieldKeyListener(PageNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        navigator.updateButtons();
    }
}
