/*
 * Resizes the page's scroll viewport to a new width and height, has the page redraw its content,
 * then revalidates and repaints the viewport.
 */
package SourceFile;

import java.awt.Dimension;

import javax.swing.JViewport;

class PageScrollListener implements PositionListener {

    final WizardPage page;

    PageScrollListener(WizardPage page) {
        this.page = page;
    }

    @Override
    public void positionChanged(int width, int height) {
        JViewport view = page.scrollPane.getViewport();
        view.setViewSize(new Dimension(width, height));
        // The page refreshes before validate so the layout pass sees the updated content.
        page.refreshView();
        view.validate();
        view.repaint();
    }
}
