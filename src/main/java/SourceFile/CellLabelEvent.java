/*
 * Turns a PDF table cell's layout callback into a LegendItem appended to the owning table's
 * legendItems list. The label is placed either from a relative point inside the cell or from the
 * alignment and placement. Nothing is added when the text or the owner's list is null, or when the
 * placement is INVISIBLE.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPCellEvent;

import java.awt.Point;

class CellLabelEvent implements PdfPCellEvent {
	private String	text;
	private Point	startPoint;
	private Point	endPoint;
	private int	alignment;
	private float	heightFactor;
	private LabelPosition	placement;

	final AbstractIndicatorTable owner;

	public CellLabelEvent(AbstractIndicatorTable owner, String text, int alignment,
								 LabelPosition placement) {
		// The default height factor 0.2 shifts the label by a fifth of the cell height.
		this( owner, text, alignment, placement, 0.2f );
	}

	public CellLabelEvent(AbstractIndicatorTable owner, String text, int alignment,
								 LabelPosition placement, float heightFactor) {
		this.owner = owner;
		this.text = text;
		this.alignment = alignment;
		this.placement = placement;
		this.heightFactor = heightFactor;
	}

	/**
	 * Event zur Positionierung der ChoiceLabels
	 * @param pos	Position in relativen Koordinaten innerhalb der Zelle
	 * @param placement	Platzierungsart
	 */
	public CellLabelEvent(AbstractIndicatorTable owner, String text, Point pos,
	                      Point dimension, LabelPosition placement, float heightFactor) {
		this( owner, text, -1, placement, heightFactor );
		this.startPoint = pos;
		this.endPoint = dimension;
	}

	@Override
	public void cellLayout(PdfPCell c, Rectangle rect, PdfContentByte[] cb) {
		if ( text == null || owner.legendItems == null ) {
			return;
		}

		if ( placement == LabelPosition.INVISIBLE ) {
			return;
		}

		float x,y;

		// startPoint is scaled from a grid of endPoint units onto the cell rectangle. Example: in
		// a 100-wide cell, endPoint.x 4 and startPoint.x 1 give x = left + 25. y is subtracted
		// from the top because PDF coordinates grow upward.
		if ( startPoint != null && endPoint != null ) {
			// relative position
			float xFactor = rect.getWidth() / endPoint.x;
			float yFactor = rect.getHeight() / endPoint.y;

			x = rect.getLeft() + startPoint.x * xFactor;
			y = rect.getTop() - startPoint.y * yFactor;

		}
		else {

			// horizontal position is constant for given alignment
			if ( alignment == Element.ALIGN_LEFT ) {
				x = rect.getLeft();
			}
			else if ( alignment == Element.ALIGN_RIGHT ) {
				x = rect.getRight();
			}
			else {
				x = rect.getLeft() + rect.getWidth() / 2f;
			}

			// vertical position depends on placement
			if ( placement == LabelPosition.BELOW ) {
				y = rect.getBottom();
			}
			else {

				y = rect.getTop();
			}
		}
		// Applied in both branches: a positive factor moves the label up by that fraction of the
		// cell height.
		y += rect.getHeight() * heightFactor;

		LegendItem li = new LegendItem( text, placement, x, y );

		owner.legendItems.add( li );
	}
}
