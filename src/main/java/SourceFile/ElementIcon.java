/*
 * A 20 by 20 icon that paints nothing itself but asks the renderer to draw the decorations of the
 * cell it is rendering.
 */
package SourceFile;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class ElementIcon implements Icon {

	final ElementRenderer renderer;

	ElementIcon(ElementRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		renderer.paintDecorations(g, x, y);
	}

	@Override
	public int getIconWidth() {
		return 20;
	}

	@Override
	public int getIconHeight() {
		return 20;
	}
}
