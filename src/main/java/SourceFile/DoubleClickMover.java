/*
 * Moves an item to the other list when a click hits the same element instance as the previous
 * click and the click count is above one. lastClicked persists between events for this comparison,
 * and forward is passed as the toAvailableList flag.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
* A mouse listener that moves a selected
* element to the other list on a double click.
*/
class DoubleClickMover extends MouseAdapter {
    private FormattedList list, otherList;
    private boolean forward;
    private Comparable lastClicked;
    final AssignmentPanel2 owner;

    public DoubleClickMover(AssignmentPanel2 owner, FormattedList list, FormattedList otherList, boolean forward) {
        this.owner = owner;
        this.list = list;
        this.otherList = otherList;
        this.forward = forward;
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        // Clicks are ignored while the panel is disabled.
        if (!owner.enabled) {
            return;
        }

        int index = list.locationToIndex(me.getPoint());
        // locationToIndex gives -1 only when the list is empty.
        if (index < 0) return;

        Comparable c = (Comparable) ((ObservableListModel)list.getModel()).getElementAt(index);

        if (c != null && c == lastClicked && me.getClickCount() > 1) {
            // Selecting just the clicked row ensures that transferSelected moves only that item.
            list.setSelectedIndex(index);
            owner.transferSelected(list, otherList, forward);
        } else {
            lastClicked = c;
        }

        return;
    }
}
