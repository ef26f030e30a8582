/*
 * Moves keyboard focus to the page's pageGeometry component on a mouse press. The event is not
 * consumed, so other listeners still receive it.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener of the page preview of a {@link WizardPage}: a press moves the focus to the
 * preview, which then takes the keys that the page's keyboard hints describe.
 */
class PageMouseHandler2 extends MouseAdapter {

    final WizardPage page;

    PageMouseHandler2(WizardPage page) {
        this.page = page;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        page.pageGeometry.requestFocusInWindow();
    }
}
