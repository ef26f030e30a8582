/*
 * Shows a 15×15 bordered preview of one colour, read through suppliers so the swatch follows its
 * owner's current state. When isUnset reports true, it paints a white box crossed by two red
 * diagonals; otherwise the normal painting shows the background that updateColor sets.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.function.Supplier;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Panel für die Vorschau einer einzelnen Farbe.
 */
public class ColorSwatch extends JPanel {

	public ColorSwatch(final Supplier<Boolean> isUnset, final Supplier<Color> colorSupplier) {
		this.isUnset = isUnset;
		this.colorSupplier = colorSupplier;
		setPreferredSize(SIZE);
		setBorder(new LineBorder(Color.BLACK, 1));
	}

	@Override
	protected void paintComponent(final Graphics g) {
		if(isUnset.get()) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(Color.RED);
			g.drawLine(0, 0, getWidth(), getHeight());
			g.drawLine(getWidth(), 0, 0, getHeight());
		} else {
			super.paintComponent(g);
		}
	}

	/**
	 * Call this after the colour or the unset state changes; in the unset case the panel turns
	 * non-opaque and drops its background, because paintComponent draws the cross itself.
	 */
	public void updateColor() {
		if(isUnset.get()) {
			setOpaque(false);
			setBackground(null);
		} else {
			setOpaque(true);
			setBackground(colorSupplier.get());
			repaint();
		}
	}

	private final Supplier<Boolean> isUnset;
	private final Supplier<Color> colorSupplier;

	private static final Dimension SIZE = new Dimension(15, 15);
}
