/*
 * On a single click on a group label, opens the owning GroupSelectionPanel's popup for that
 * group's topic and marks the click as consumed.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class GroupLinkListener extends MouseAdapter {
    final JLabel label;
    final String topic2;
    final GroupSelectionPanel panel;

    GroupLinkListener(GroupSelectionPanel outer, JLabel label, String topic2) {
        panel = outer;
        this.label = label;
        this.topic2 = topic2;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A double click sends a second event with a count of two, and this check ignores it, so
        // the popup is not toggled closed again.
        if (!e.isConsumed() && e.getClickCount() == 1) {
            panel.showPopup(label, topic2, e);
            e.consume();
        }
        super.mouseClicked(e);
    }
}
