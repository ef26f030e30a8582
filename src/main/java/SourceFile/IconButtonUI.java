/*
 * Paints IconButtons. On every update it forces text above a centred icon, the large minimum size,
 * and no border, focus or opacity. It then picks background and text colours from the button state
 * and fills the background before the normal button painting.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicButtonUI;

class IconButtonUI extends BasicButtonUI {

	private static final Color enabledColor = Application.getConfig().getPrimaryColor();
	static final Color disabledColor = UiConstants.SILVER;

	@Override
	public void update(Graphics g, JComponent c) {
		IconButton button = (IconButton) c;

		// These settings are reapplied on each repaint, so values set on the button elsewhere are
		// overwritten here.
		button.setVerticalTextPosition(SwingConstants.TOP);
		button.setHorizontalTextPosition(SwingConstants.CENTER);

		button.setMinimumSize(IconButton.largeSize);
		button.setBorderPainted(false);
		button.setOpaque(false);
		button.setFocusable(false);
		button.setMargin(new Insets(10, 0, 0, 0));

		Color background;
		Color textcolor;
		final Color textEnabled = Application.getConfig().getPrimaryColor();
		if (!button.isEnabled()) {
			background = new Color(196, 197, 197);
			textcolor = Color.BLACK;
		} else {
			final ButtonModel bm = button.getModel();
			// Pressed or armed wins: white text on the primary colour. Idle gives primary-coloured
			// text on white, and selected or hovered gives white text on orange.
			if (bm.isPressed() || bm.isArmed()) {
				background = textEnabled;
				textcolor = Color.WHITE;
			} else if (!bm.isSelected() && !bm.isRollover()) {
				background = Color.WHITE;
				textcolor = textEnabled;
			} else {
				background = UiConstants.ORANGE;
				textcolor = Color.WHITE;
			}
		}
		button.setForeground(textcolor);

		final Graphics2D g2 = (Graphics2D) g;
		g2.setColor(background);
		g2.fillRect(0, 0, button.getWidth(), button.getHeight());

		g2.setColor(button.isEnabled() ? enabledColor : disabledColor);

		paint(g, c);
	}
}
