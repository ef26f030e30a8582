/*
 * Draws a toggle-style button by hand: a filled body with cut corners colored by state, an
 * optional icon and an optional label. updateSize measures the label, fixes the component size and
 * computes the text baseline, which paintComponent then reads; the constructor and setText both
 * call it.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public class SelectableButton extends JButton {

    /**
     * Die Hintergrundfarben der jeweiligen Stati.
     */
    protected static final Color normalColor = Color.WHITE;
    protected static final Color hoverColor = new Color(248, 205, 189);
    protected static final Color borderColor = new Color(231, 89, 34);
    protected static final Color selectedColor = new Color(233, 116, 67);
    private static final Color disabledColor = new Color(204, 204, 204);
    protected Font font;
    protected Dimension size;
    private ImageIcon icon;
    private String label;
    private int iconWidth;
    private int textBaseline;

    public SelectableButton(ImageIcon icon, String label) {
        this(icon, label, null);
    }

    public SelectableButton(ImageIcon icon, String label, Font f) {
        // A toggle model keeps the selected state after a click; paintComponent reads it for the
        // selected color and the white text.
        setModel(new JToggleButton.ToggleButtonModel());
        this.label = label;
        if (f != null) {
            this.font = f;
        } else {
            this.font = UiConstants.BODY_FONT;
        }
        this.icon = icon;
        setBorder(null);
        updateSize();
    }

    protected void updateSize() {

        int width = 0;
        int height = 0;
        int l2 = 0;

        if (label != null) {
            // The label is measured with the main frame's Graphics; if that is null, the text
            // width and height stay zero.
            Graphics g = Application.getMainFrame().getGraphics();
            if (g != null) {
                g.setFont(font);
                width = g.getFontMetrics().stringWidth(label) + 5;
                textBaseline = g.getFontMetrics().getAscent();
                l2 = textBaseline + g.getFontMetrics().getDescent();
                height = l2;
            }
        }

        if (icon != null) {
            iconWidth = icon.getIconWidth();
            width += iconWidth;
            height = Math.max(height, icon.getIconHeight());
        } else {
            width += 13;
        }

        // Four pixels are added in each direction; for example, without an icon, a 40 px label
        // with ascent 12 and descent 3 gives 40+5+13+4 = 62 by 15+4 = 19.
        size = new Dimension(width + 4, height + 4);

        if (label != null) {
            // Centers the text vertically: in that example the baseline becomes 12 + (19-15)/2 =
            // 14.
            textBaseline += (size.height - l2) / 2;
        }

        // Minimum, maximum and preferred size are all the same, so layouts cannot stretch or
        // shrink the button.
        setSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        setPreferredSize(size);
    }

    @Override
    protected void paintComponent(Graphics g) {

        // Corners cut off by the polygon show the parent; super.paintComponent is not called, so
        // only what is drawn here appears.
        setOpaque(false);
        Color oldColor = g.getColor();

        // Wähle die Zeichenfarbe abhängig vom Status der Komponente.
        Color color;
        if (isEnabled()) {
            // Hover wins over selected, so a selected button under the mouse shows the hover
            // color; disabled wins over both.
            if (model.isArmed() || model.isRollover()) {
                color = hoverColor;
            } else if (model.isSelected()) {
                color = selectedColor;
            } else {
                color = normalColor;
            }
        } else {
            color = disabledColor;
        }
        g.setColor(color);

        // Zeichne den Körper mit abgeschrägten Ecken.
        Polygon p = new Polygon();
        p.addPoint(3, 0);
        p.addPoint(size.width - 4, 0);
        p.addPoint(size.width - 1, 3);
        p.addPoint(size.width - 1, size.height - 5);
        p.addPoint(size.width - 5, size.height - 1);
        p.addPoint(3, size.height - 1);
        p.addPoint(0, size.height - 5);
        p.addPoint(0, 3);
        g.fillPolygon(p);

        // Orientiere den Text ab Start
        int x = 9;

        // Zeichne das Icon.
        if (icon != null) {
            x++;
            g.drawImage(icon.getImage(), 2, 2, null);
            // With an icon the text starts one pixel past the icon width; without one it starts at
            // x = 9.
            x = iconWidth + 1;
        }

        // Beschrifte die Schaltfläche.
        if (label != null) {

            // Zeichne die Beschriftung weiß, wenn gewählt, sonst schwarz.
            Font oldFont = g.getFont();
            g.setFont(font);
            if (model.isSelected()) {
                g.setColor(Color.WHITE);
            } else {
                g.setColor(Color.BLACK);
            }
            g.drawString(label, x, textBaseline);
            g.setFont(oldFont);
        }

        g.setColor(oldColor);
    }

    @Override
    public void setText(String label) {
        // The label is kept in its own field, so getText returns it, and each change re-runs
        // updateSize.
        this.label = label;
        updateSize();
    }

    @Override
    public String getText() {
        return label;
    }
}
