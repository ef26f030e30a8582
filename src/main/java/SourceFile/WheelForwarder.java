/*
 * Passes mouse wheel scrolling from a table's scroll pane on to an enclosing container when the
 * inner pane cannot scroll any further in the wheel's direction, or when it has no visible
 * vertical scroll bar. A rotation of zero is ignored.
 */
package SourceFile;

import java.awt.Container;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollPane;

class WheelForwarder implements MouseWheelListener {
    final JScrollPane scrollPane;

    WheelForwarder(QuestionPanel4 outer, JScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // A negative rotation scrolls up, and the event is passed on only once the view is at its
        // top edge (y of 0).
        if (e.getWheelRotation() < 0) {
            if (scrollPane.getVerticalScrollBar().isVisible()) {
                if (scrollPane.getViewport().getViewPosition().getY() == 0) {
                    forwardToParent(scrollPane, e);
                }
            } else {
                forwardToParent(scrollPane, e);
            }
        } else if (e.getWheelRotation() > 0) {
            if (scrollPane.getVerticalScrollBar().isVisible()) {
                // The bottom is reached when value plus extent reaches the maximum; for example, a
                // maximum of 500 and an extent of 200 forward the event at a value of 300 but not
                // at 299.
                if (scrollPane.getVerticalScrollBar().getMaximum() <=
                        scrollPane.getVerticalScrollBar().getValue() + scrollPane.getVerticalScrollBar().getModel().getExtent()) {
                    forwardToParent(scrollPane, e);
                }
            } else {
                forwardToParent(scrollPane, e);
            }
        }
    }

    // dispatches the event to the first ancestor that is not a plain JScrollPane
    public void forwardToParent(JScrollPane scrollPane, MouseWheelEvent e) {
        Container parent = scrollPane;

        boolean triggerAgain = true;
        // The walk starts at the pane's parent and skips only ancestors whose class is exactly
        // JScrollPane, so a subclass ends it.
        while (triggerAgain) {
            parent = parent.getParent();
            if (parent == null) {
                break;
            }
            triggerAgain = parent.getClass() == JScrollPane.class;
        }
        // If the walk reaches the top without finding such an ancestor, triggerAgain is still true
        // and the event is not dispatched.
        if (!triggerAgain) {
            parent.dispatchEvent(e);
        }
    }
}
