/*
 * Paints the toggle buttons of a side tab bar, on the left or the top, as a filled shape with one
 * rounded corner and an outline. update first fills the background in the previous button's colour
 * and draws a separator edge toward that button. It then sets the text colour from the button
 * state and fills and outlines the corner shape in the button's own state colour. A closing edge
 * is added when the button has no linked page, and finally the base paint draws the icon and text.
 */
package SourceFile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

public class SideTabButtonUI extends BasicButtonUI {
    /**
     * Read once when the class loads, so a later change to the configured highlight colour does
     * not reach this UI.
     */
    private static final Color highlightColor = Application.getConfig().getHighlightColor();
    public static final Color disabledColor = UiConstants.SILVER;

    /**
     * The corner ellipse is 2 * diameter wide, so diameter acts as the radius of the rounded
     * corner. offset is half the stroke width, which keeps lines inside the component.
     */
    private final double diameter;
    private final float strokeWidth;
    private final double offset;
    private final TabSide side;
    private final BasicStroke stroke;

    /**
     * Creates a new SideTabButtonUI.
     */
    public SideTabButtonUI(double diameter, float strokeWidth, TabSide side) {
        this.diameter = diameter;
        this.strokeWidth = strokeWidth;
        this.side = side;
        // Example: a strokeWidth of 2 gives an offset of 1.0, moving each line one pixel inward so
        // the whole stroke stays within the bounds.
        this.offset = strokeWidth / 2d;
        stroke = new BasicStroke(this.strokeWidth);
    }

    @Override
	public void update(Graphics g, JComponent c) {
        IconToggleButton2 button = (IconToggleButton2) c;

        // A forced-selected button skips the custom shape. It is painted by the base paint with
        // force-enabled switched on, then switched back off.
        if(button.isForcedSelected()) {
            button.setForceEnabled(true);
            paint(g, c);
            button.setForceEnabled(false);
            return;
        }

        Graphics2D g2 = (Graphics2D) g;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2.setStroke(this.stroke);

        Shape shape;
        // The background takes the previous button's colour so the area outside the rounded corner
        // matches the neighbouring tab. With no previous button, the configured background colour
        // is used.
        Color col = colorFor(button.getPreviousButton());

        g2.setColor(col);
        g2.fillRect(0, 0, button.getWidth(), button.getHeight());

        Color lineCol = button.isEnabled() ? highlightColor : new Color(134, 134, 133);

        // For left tabs the separator is a vertical line at x = offset from 0 to diameter; for top
        // tabs it is a horizontal line at y = offset.
        if(button.getPreviousButton() != null) {
            g2.setColor(lineCol);
            if(this.side == TabSide.LEFT) {
                shape = new Line2D.Double(this.offset, 0, this.offset, this.diameter);
            } else {
                shape = new Line2D.Double(0,this.offset, this.diameter, this.offset);
            }
            g2.draw(shape);
        }

        col = colorFor(button);

        g2.setColor(col);

        // The text is grey like the lines when disabled, white when selected or pressed, and black
        // otherwise.
        if(!button.isEnabled()) {
            button.setForeground(lineCol);
        }
        else {
            if(!button.getModel().isSelected() && !button.getModel().isPressed()) {
                button.setForeground(Color.BLACK);
            }
            else {
                button.setForeground(Color.WHITE);
            }
        }

        // The shape is the union of a circle at the top-left corner and two rectangles starting
        // diameter down and diameter across, which gives exactly one rounded corner. The
        // rectangles run past the component's edges.
        Area corner = new Area(new Ellipse2D.Double(this.offset, this.offset, 2.0d * this.diameter,
            2.0d * this.diameter));

        corner.add(new Area(new Rectangle2D.Double(this.offset, this.diameter, button.getWidth(),
            button.getHeight())));

        corner.add(new Area(new Rectangle2D.Double(this.diameter, this.offset, button.getWidth(),
            button.getHeight())));

        g2.fill(corner);

        g2.setColor(lineCol);
        g2.draw(corner);

        // Abschlusskante, falls noch keine Seite zugeordnet.
        if(button.getLinked() == null) {
            // The closing edge lies along the bottom for left tabs and along the right side for
            // top tabs, inset by offset.
            if(this.side == TabSide.LEFT) {
                shape = new Line2D.Double(0, button.getHeight() - this.offset,
                    button.getWidth(), button.getHeight() - this.offset);

            }
            else {
                shape = new Line2D.Double(button.getWidth() - this.offset, 0,
                    button.getWidth() - this.offset, button.getHeight());
            }
            g2.draw(shape);
        }

        paint(g, c);
    }

    @Override
	protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
        // Disabled buttons are force-enabled only for the duration of the base text painting, then
        // restored.
        final boolean forced = !c.isEnabled();
        if(forced) {
            ((IconToggleButton2) c).setForceEnabled(true);
        }
        super.paintText(g, c, textRect, text);
        if(forced) {
            ((IconToggleButton2) c).setForceEnabled(false);
        }
    }

    /**
     * The checks run in order: null, disabled, selected or pressed, rollover, then the default
     * button colour. A disabled button that is selected therefore gets the disabled colour.
     */
    private static Color colorFor(AbstractButton button) {
        if(button == null) {
            return Application.getConfig().getBackgroundColor();
        }

        if(!button.isEnabled()) {
            return SideTabButtonUI.disabledColor;
        }

        ButtonModel bm = button.getModel();
        if(bm.isSelected() || bm.isPressed()) {
            return SideTabButtonUI.highlightColor;
        }

        if(bm.isRollover()) {
            return UiConstants.ORANGE;
        }
		return Application.getConfig().getButtonColor();
	}

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        if(c instanceof IconToggleButton2) {
            IconToggleButton2 rb = (IconToggleButton2) c;
            // Left tabs get fixed insets, while top tabs scale with the font. Example: font size
            // 12 and diameter 20 give top 8, left 24, bottom 4 and right 14.
            if(this.side == TabSide.LEFT) {
                rb.setBorder(new EmptyBorder(4, 13, 4, 7));
            }
            else {
                int fontSize = rb.getFont().getSize();
                rb.setBorder(new EmptyBorder((int) (fontSize * 0.7), (int) (this.diameter / 2d) + fontSize + 2, fontSize / 3, fontSize + 2));
            }
        }
    }
}
