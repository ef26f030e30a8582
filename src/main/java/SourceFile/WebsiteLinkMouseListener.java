/*
 * Makes a label behave like a web link: hovering shows a hand cursor and a blue colour, leaving
 * restores the default cursor and black, and a click opens the product website in the browser.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class WebsiteLinkMouseListener extends MouseAdapter {

    final JLabel label;


    WebsiteLinkMouseListener(final MainFrame2 mainFrame, final JLabel weblabel) {
        label = weblabel;
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        label.setCursor(SwingHelpers.HAND_CURSOR);
        label.setForeground(new Color(27, 124, 233));
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        label.setCursor(SwingHelpers.DEFAULT_CURSOR);
        // Black is set explicitly rather than restoring the label's previous colour.
        label.setForeground(Color.BLACK);
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        Stuff.openUrl("http://www.product-site.example");
    }
}
