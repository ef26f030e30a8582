/*
 * Renders Item nodes in a tree by choosing fonts and decorations from the Item in the cell being
 * rendered. getTreeCellRendererComponent stores the cell value before the superclass runs, because
 * the superclass then calls getFont and getIcon, which read that value through getElement.
 * Decorations are drawn through a shared ElementIcon that calls back into paintDecorations, which
 * picks an abstract paint method by element kind. paintFramed and paintCorner give subclasses a
 * common way to draw an image inside a coloured frame.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer base class suited to any tree with {@link Item}s as nodes.
 * Implements behavior encoded by decorators on the element, like flags,
 * fonts, etc. Concrete flagging and styling of the above is an action
 * left to concrete implementations in the paintXYZ(...) methods.
 */
public abstract class ElementRenderer extends DefaultTreeCellRenderer {

	/**
	 * This is the value of the cell being rendered, and every element lookup reads it.
	 */
	private Object value;

	private ElementIcon icon;

	protected ElementRenderer() {
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// This must come before the super call, since that call reads the font and icon for this
		// value.
		this.value = value;
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);
	}

	/** Called from superclass */
	@Override
	public Font getFont() {
		// Bold and italic gives the oblique font, bold alone gives the bold body font, and italic
		// alone gives the italic font; other elements get the plain font, and an empty cell gets
		// the default.
		Item<?> element = getElement();
		if (element == null)
			return super.getFont();

		/* Additional effects */
		if (element.isBold()) {
			if (element.isItalic())
				return UiConstants.OBLIQUE_FONT;

			return UiConstants.BODY_BOLD_FONT;
		}

		if (element.isItalic())
			return UiConstants.ITALIC_FONT_12;

		return UiConstants.PLAIN_FONT_12;
	}

	protected Item<?> getElement() {
		if (value == null)
			return null;

		if (!(value instanceof DefaultMutableTreeNode)) {
			// Any value other than a tree node, or a user object other than an Item, raises
			// IllegalArgumentException.
			throw new IllegalArgumentException("Not allowed:" + value);
		}

		Object userObj = ((DefaultMutableTreeNode) value).getUserObject();
		if (userObj == null)
			return null;

		if (!(userObj instanceof Item)) {
			throw new IllegalArgumentException("Not allowed:" + value);
		}

		return (Item<?>) userObj;
	}

	/** New instance of icon is needed, since a reference to the renderer is necessary */
	@Override
	public Icon getIcon() {
		// A single icon is reused for all cells because it paints from the renderer's current
		// value; it is null for elements without an icon.
		if (icon == null && hasIcon())
			icon = new ElementIcon(this);

		if (!hasIcon())
			icon = null;

		return icon;
	}

	private boolean hasIcon() {
		Item<?> element = getElement();
		if (element == null)
			return false;

		return element.getIcon() != null;
	}

	protected void paintDecorations(Graphics g, int x, int y) {
		Item<?> element = getElement();
		if (element == null)
			return;

		AbstractQuestion<?> q = element.asAbstractQuestion();
		if (q != null) {
			// The first five kinds return after painting, while the last four are all checked, so
			// one element may get a ribbon, tag, group and symbol drawn in that order.
			paintBadge(q, g, x, y);
			return;
		}

		Overlay o = element.asOverlay();
		if (o != null) {
			paintOverlay(o, g, x, y);
			return;
		}

		SubHeadingQuestion m = element.asSubHeading();
		if (m != null) {
			paintMarker(m, g, x, y);
			return;
		}

		ExplanationElement e = element.asExplanation();
		if (e != null) {
			paintFlag(e, g, x, y);
			return;
		}

		Stamp stamp = element.getImageInfo();
		if (stamp != null) {
			paintStamp(stamp, g, x, y);
			return;
		}

		PageBreakItem pb = element.asPageBreak();
		if (pb != null) {
			paintRibbon(pb, g, x, y);
		}

		DistanceItem t = element.asDistance();
		if (t != null) {
			paintTag(t, g, x, y);
		}

		QuestionBlock<?> g1 = element.asBlockContainer();
		if (g1 != null) {
			paintGroup(g1, g, x, y);
		}

		DAnswerRange range = element.asAnswerRange();
		if (range != null)
			paintSymbol(range, g, x, y);
	}

	protected abstract void paintSymbol(DAnswerRange range, Graphics g, int x, int y);

	protected abstract void paintFlag(ExplanationElement elm, Graphics g, int x, int y);

	protected abstract void paintBadge(AbstractQuestion<?> q, Graphics g, int x, int y);

	protected abstract void paintOverlay(Overlay o, Graphics g, int x, int y);

	protected abstract void paintMarker(SubHeadingQuestion m, Graphics g, int x, int y);

	protected abstract void paintGroup(QuestionBlock<?> group, Graphics g, int x, int y);

	protected abstract void paintStamp(Stamp stamp, Graphics g, int x, int y);

	protected abstract void paintRibbon(PageBreakItem pb, Graphics g, int x, int y);

	protected abstract void paintTag(DistanceItem t, Graphics g, int x, int y);

	protected void paintFramed(Graphics g, int xOrig, int yOrig, ImageIcon icon,
			NodeStyle style) {

		if (icon == null)
			return;

		Image element = icon.getImage();
		int height = element.getHeight(this);
		int width = element.getWidth(this);

		Color oldColor = g.getColor();
		// drawRect outlines rather than fills, so the fill colour gives a border just outside the
		// image.
		if (style.fillColor != null) {
			g.setColor(style.fillColor);
			g.drawRect(xOrig + 1, yOrig + 1, width + 1, height + 1);
		}

		if (style.overlayColor != null) {
			/* Overdraw */
			g.setColor(style.overlayColor);
			// Draws a bar two pixels tall just above the image.
			g.drawRect(xOrig + 1, yOrig - 1, width + 1, 1);
		}

		paintCorner(true, true, style.highlightColor, g, xOrig, yOrig, width, height);
		paintCorner(true, false, style.warningColor, g, xOrig, yOrig, width, height);
		paintCorner(false, false, style.errorColor, g, xOrig, yOrig, width, height);
		paintCorner(false, true, style.infoColor, g, xOrig, yOrig, width, height);

		g.setColor(oldColor);

		/* Now the image */
		g.drawImage(element, xOrig + 2, yOrig + 2, this);

		if (style.overlayIcon != null) {
			Image badge = style.getOverlayImage();

			/* Center */
			double xCenter = xOrig + 2 + ((width / 2.0) - (badge.getWidth(this) / 2.0));
			double yCenter = yOrig + 2
					+ ((height / 2.0) - (badge.getHeight(this) / 2.0));

			g.drawImage(badge, (int) xCenter, (int) yCenter, this);
		}
	}

	private static void paintCorner(boolean plusy, boolean plusx, Color c,
			Graphics g, int xOrig, int yOrig, int width, int height) {

		if (c == null)
			return;

		/* Dimensions of square, x= horizontal line, y= vertical line */
		int sizeX = Math.min(width / 2, 8);
		int sizeY = Math.min(height / 2, 8);

		/* Horizontal offset of square */
		int dx = plusx ? xOrig : xOrig + width - sizeX + 4;
		int dxvx = plusx ? xOrig : xOrig + width - 2 + 4;

		/* Vertical offset of square */
		int dy = plusy ? yOrig : yOrig + height - 2 + 4;
		int dyvy = plusy ? yOrig : yOrig + height - sizeY + 4;

		/* Paint, don't fill */
		g.setColor(c);
		// drawRect with height 1 covers two pixel rows, so each arm is two pixels thick and sizeX
		// long.
		g.drawRect(dx, dy, sizeX - 1, 1);
		g.drawRect(dxvx, dyvy, 1, sizeY - 1);
	}

}
