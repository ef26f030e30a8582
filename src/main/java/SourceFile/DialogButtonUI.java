/*
 * Fills a DialogButton's background by state and then does the normal button painting: grey when
 * disabled, primary colour while pressed or armed, orange when selected or hovered, white
 * otherwise.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

class DialogButtonUI extends BasicButtonUI {

	@Override
	public void update(Graphics g, JComponent comp) {
		DialogButton button = (DialogButton) comp;

		Color background;
		final Color textEnabled = Application.getConfig().getPrimaryColor();
		if (!button.isEnabled()) {
			background = new Color(196, 197, 197);
		} else {
			ButtonModel bm = button.getModel();
			// Pressed or armed wins over selected or rollover, so a hovered button being clicked
			// shows the primary colour.
			if (bm.isPressed() || bm.isArmed()) {
				background = textEnabled;
			} else if (!bm.isSelected() && !bm.isRollover()) {
				background = Color.WHITE;
			} else {
				background = UiConstants.ORANGE;
			}
		}

		final Graphics2D g2 = (Graphics2D) g;
		g2.setColor(background);
		g2.fillRect(0, 0, button.getWidth(), button.getHeight());

		g2.setColor(button.isEnabled() ? DialogButton.enabledColor : DialogButton.disabledColor);

		paint(g, comp);
	}
}
