/*
 * Paints icon buttons flat: a disabled color when disabled, orange while selected, pressed or
 * hovered, and the configured background otherwise. Pressed buttons also get a dark frame drawn
 * after the content.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

class IconButtonUI2 extends BasicButtonUI {

	@Override
	public void update(Graphics g, JComponent c) {
		if (c == null)
			return;

		Color background = null;
		Color foreground = null;

		if (!c.isEnabled())
			background = SideTabButtonUI.disabledColor;
		else {
			ButtonModel model = ((AbstractButton)c).getModel();

			if (model.isSelected() || model.isPressed() || model.isRollover()) {
				background = UiConstants.ORANGE;

				if (model.isPressed())
					foreground = AbstractZensusTheme.DARK_COLOR;
			}
			else
				background = Application.getConfig().getBackgroundColor();
		}

		// Only opaque buttons get the background; IconButton2 makes its buttons opaque.
		if (c.isOpaque()) {
			g.setColor(background);
			g.fillRect(0, 0, c.getWidth(), c.getHeight());
		}

		paint(g, c);

		// pressed buttons get a two-pixel frame on top of the content
		if (foreground != null) {
			g.setColor(foreground);
			// drawRect covers width plus one pixel, hence the -1 and -3; on a 24-pixel button the
			// outer frame spans 0 to 23 and the inner one 1 to 22.
			g.drawRect(0, 0, c.getWidth()-1, c.getHeight()-1);
			g.drawRect(1, 1, c.getWidth()-3, c.getHeight()-3);
		}
	}
}
