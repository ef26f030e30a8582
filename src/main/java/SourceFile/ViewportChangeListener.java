/*
 * Passes the visible rectangle of the viewport that fired each change to PageFactory; the listener
 * must be registered on a JViewport, since the event source is cast to one.
 */
package SourceFile;

import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ViewportChangeListener implements ChangeListener {
    ViewportChangeListener(PreviewHolder columnView) {
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        JViewport viewport = (JViewport) e.getSource();
        PageFactory.getInstance().setViewBounds(viewport.getViewRect());
    }
}
