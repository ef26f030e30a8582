/*
 * Paints a strip with one 30-pixel square per class in view.classes, from left to right, as a
 * progress display. Classes before lastIndex are filled green and later ones get the background
 * colour. The current class is filled green in proportion to its page position and drawn with a
 * double outline. Each square is labelled with the class's annotation value.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class PageStripComponent extends JComponent {

    final VerifyView view;

    PageStripComponent(VerifyView view) {
        this.view = view;
    }

    @Override
    protected void paintComponent(Graphics g) {
        for (int i = 0; i < view.classes.size(); i++) {
            AnswerCodeInfo clazz = view.classes.get(i);
            int x = i * 30;
            if (i == view.lastIndex) {
                // The green width is (state + 1) * 30 / (page count + 1). For example, with a page
                // count of 2 and state 0 it is 30 / 3 = 10 pixels, and with state 2 it is the full
                // 30.
                int my = (int) ((view.state + 1) * 30.0 / (view.getPageCountFor(view.lastIndex) + 1));
                g.setColor(ScoringWidget.LIGHT_GREEN);
                g.fillRect(x, 0, my, 30);
                g.setColor(Config.backgroundColor);
                g.fillRect(x + my, 0, 30 - my, 30);
                g.setColor(UiConstants.DARK_SLATE);
                g.drawRect(x, 0, 29, 29);
                g.drawRect(x + 1, 1, 27, 27);
            } else {
                if (i < view.lastIndex) {
                    g.setColor(ScoringWidget.LIGHT_GREEN);
                } else {
                    g.setColor(Config.backgroundColor);
                }
                g.fillRect(x, 0, 30, 30);
            }
            g.setColor(Color.BLACK);
            g.setFont(UiConstants.TITLE_BOLD_FONT);
            String s = clazz.getAnnotationValue();
            // The label is centred horizontally in its square, and its baseline sits at 33 minus
            // half the font height.
            g.drawString(s, x + (30 - g.getFontMetrics().stringWidth(s)) / 2,
                    33 - g.getFontMetrics().getHeight() / 2);
        }
    }

    @Override
    public Dimension getMinimumSize() {
        // The minimum width of 300 is fixed, whatever the number of classes.
        return new Dimension(300, 30);
    }

    @Override
    public Dimension getPreferredSize() {
        // The width grows by 30 per class, and stays 0 while classes is null.
        int width = 0;
        if (view.classes != null) {
            width += 30 * view.classes.size();
        }
        return new Dimension(width, 30);
    }

    /**
     * The height is always reported as 30, whatever size the layout assigns.
     */
    @Override
    public int getHeight() {
        return 30;
    }
}
