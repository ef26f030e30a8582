/*
 * On a single click on the header label, opens the GroupSelectionPanel popup for the panel's href,
 * which is read at click time rather than copied here.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class HeaderLinkListener extends MouseAdapter {
    final JLabel label;
    final GroupSelectionPanel panel;

    HeaderLinkListener(GroupSelectionPanel outer, JLabel label) {
        panel = outer;
        this.label = label;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only unconsumed single clicks count, so the second event of a double click does not
        // close the popup it just opened.
        if (!e.isConsumed() && e.getClickCount() == 1) {
            panel.showPopup(label, panel.href, e);
            e.consume();
        }
        super.mouseClicked(e);
    }
}
