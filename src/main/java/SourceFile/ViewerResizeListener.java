/*
 * After a column's preview is resized, queues PageFactory.updateView for its rec file and scroll
 * pane on the event thread, so it runs after the events already pending.
 */
package SourceFile;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

class ViewerResizeListener extends ComponentAdapter {
    final PreviewHolder columnView;

    ViewerResizeListener(PreviewHolder columnView) {
        super();
        this.columnView = columnView;
    }

    public void componentResized(ComponentEvent e) {
        SwingUtilities.invokeLater(() -> PageFactory.updateView(this.columnView.recFile, this.columnView.scrollPane));
        super.componentResized(e);
    }
}
