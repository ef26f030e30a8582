/*
 * A StartupFrame content panel that paints a steel-blue horizontal band over its normal
 * background.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class BandPanel extends JPanel {
    final StartupFrame frame;

    public BandPanel(StartupFrame frame, LayoutManager layout) {
        this.frame = frame;
        setLayout(layout);
    }

    /**
     * Paints the background
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final int h = getHeight();
        // The band covers the middle half of the height: a height of 100 gives hb 25 and fills
        // rows 25 to 75.
        int hb = (int) Math.round(h * 0.25);
        g.setColor(UiConstants.STEEL_BLUE);
        g.fillRect(0, hb, getWidth(), h - 2 * hb);
    }
}
