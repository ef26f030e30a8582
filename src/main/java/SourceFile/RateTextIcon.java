package SourceFile;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

/**
 * The response rate bar of a {@link ResponseRateTile} with the current rate written over its
 * center, in the tile's font and text color.
 */
class RateTextIcon extends ImageIcon {

	private final ResponseRateTile tile;
	private final ReturnRateTask2 rateCalculator;

	RateTextIcon(ResponseRateTile tile, ImageIcon base, ReturnRateTask2 rateCalculator) {
		super(base.getImage());
		this.tile = tile;
		this.rateCalculator = rateCalculator;
	}

	@Override
	public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
		super.paintIcon(c, g, x, y);
		String text = ResponseRateTile.formatValue(rateCalculator);
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setFont(tile.getFont());
			g2.setColor(tile.getForeground());
			FontMetrics metrics = g2.getFontMetrics();
			int textX = x + (getIconWidth() - metrics.stringWidth(text)) / 2;
			int textY = y + (getIconHeight() - metrics.getHeight()) / 2 + metrics.getAscent();
			g2.drawString(text, textX, textY);
		} finally {
			g2.dispose();
		}
	}
}
