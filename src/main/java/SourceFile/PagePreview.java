/*
 * Draws a fixed-size page sketch: a white page with a black border, an optional background image,
 * optional corner marks and a rectangle for a region given in page units. Page units become pixels
 * by multiplying by the drawn width divided by pageWidth. setRegion repaints after each change.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class PagePreview extends JComponent {
	private float pageWidth;
	private float markerX;
	private float markerY;
	private float markerWidth;
	private float markerHeight;
	private boolean showCorners;
	BufferedImage image;

	/**
	 * The same size is set as minimum, maximum and preferred, so layouts cannot stretch the
	 * preview and distort its scale.
	 */
	public PagePreview(float pageWidth, float pageHeight, int width, int height) {
		this.pageWidth = pageWidth;
		Dimension d = new Dimension(width, height);
		setSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
	}

	public void setRegion(float x, float y, float w, float h) {
		markerX = x;
		markerY = y;
		markerWidth = w;
		markerHeight = h;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Color origColor = g2.getColor();

		Dimension size = getSize();
		// One pixel less than the size, so the border drawn by draw(r) stays inside the component.
		int w = size.width - 1;
		int h = size.height - 1;
		System.err.println(image);
		g2.setColor(Color.WHITE);
		Rectangle r = new Rectangle(0, 0, w, h);
		g2.fill(r);
		if (image != null) {
			// The image is drawn at its own pixel size, unscaled, before the border and markers so
			// they paint on top of it.
			g2.drawImage(image, 0, 0, null);
		}

		g2.setColor(Color.BLACK);
		g2.draw(r);
		// For a 300-pixel-wide preview of a 210-wide page, w is 299 and ratio is about 1.424, so a
		// region starting at 25 is drawn at pixel 35.
		float ratio = w / pageWidth;
		paintCornerMarks(g2, w, h, ratio);
		g2.drawRect((int) (markerX * ratio), (int) (markerY * ratio), (int) (markerWidth * ratio),
				(int) (markerHeight * ratio));

		g2.setColor(origColor);
	}

	private void paintCornerMarks(Graphics2D g2, int w, int h, float ratio) {
		if (!showCorners) {
			return;
		}
		// At that ratio each mark is 11 by 5 pixels, inset 8 pixels, and each corner gets one
		// horizontal and one vertical bar.
		int length = (int) (8.0f * ratio);
		int widthMark = (int) (4.0f * ratio);
		Rectangle rect1 = new Rectangle(length, widthMark);
		Rectangle rect2 = new Rectangle(widthMark, length);
		int padding = (int) (6.0f * ratio);
		rect1.setLocation(padding, padding);
		rect2.setLocation(padding, padding);
		g2.draw(rect1);
		g2.fill(rect1);
		g2.draw(rect2);
		g2.fill(rect2);
		rect1.setLocation(w - padding - length, padding);
		rect2.setLocation(w - padding - widthMark, padding);
		g2.draw(rect1);
		g2.fill(rect1);
		g2.draw(rect2);
		g2.fill(rect2);
		rect1.setLocation(w - padding - length, h - padding - widthMark);
		rect2.setLocation(w - padding - widthMark, h - padding - length);
		g2.draw(rect1);
		g2.fill(rect1);
		g2.draw(rect2);
		g2.fill(rect2);
		rect1.setLocation(padding, h - padding - widthMark);
		rect2.setLocation(padding, h - padding - length);
		g2.draw(rect1);
		g2.fill(rect1);
		g2.draw(rect2);
		g2.fill(rect2);
	}
}
