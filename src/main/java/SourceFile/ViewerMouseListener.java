/*
 * Handles mouse input on one column's page preview. A left double click goes to the previous page
 * in a LEFT-aligned column or to the next page in a RIGHT-aligned one; other alignments do
 * nothing. Dragging pans the column's scroll pane: pressing records the start point, dragging
 * scrolls by the distance from it, and releasing clears it.
 */
package SourceFile;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ViewerMouseListener extends MouseAdapter {
    final PreviewHolder columnView;
    private Point dragStart;

    ViewerMouseListener(PreviewHolder columnView) {
        super();
        this.columnView = columnView;
    }

    public void mouseClicked(MouseEvent e) {

        // Doppelklick -> Vorherige bzw. nächste Seite
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
            // A double click that another listener has already consumed is skipped.
            if (e.isConsumed()) {
                return;
            }
            e.isConsumed();
            if (this.columnView.alignment == Alignment2.LEFT) {
                PageFactory.getInstance().navigate(NavDirection.PREVIOUS);
            } else if (this.columnView.alignment == Alignment2.RIGHT) {
                PageFactory.getInstance().navigate(NavDirection.NEXT);
            }
        }
    }

    public void mousePressed(MouseEvent e) {
        this.dragStart = new Point(e.getPoint());
    }

    public void mouseReleased(MouseEvent e) {
        this.dragStart = null;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Without a loaded rec file there is nothing to pan.
        if (this.columnView.recFile == null) {
            return;
        }
        if (this.dragStart != null) {
            // The offset is the press point minus the current point, measured from the press
            // rather than from the previous drag event. Pressed at (100,100) and now at (90,120),
            // it is (10,-20).
            Point offset = new Point(this.dragStart.x - e.getX(), this.dragStart.y - e.getY());
            this.columnView.scrollPane.scrollBy(offset);
        }
        super.mouseDragged(e);
    }
}
