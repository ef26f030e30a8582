/*
 * Cell event that runs after iText lays out a cell, estimates the width of what was drawn on its
 * text canvas and compares that to the cell width. On overflow it either throws, when the context
 * treats overflow as fatal, or records the overflow on the context and paints a 70% opaque red
 * rectangle behind the cell.
 */
package SourceFile;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPCellEvent;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OverflowHighlighter implements PdfPCellEvent {

	public static final Color HIGHLIGHT_COLOR = new Color(255, 100, 100);
	private static final float widthFactor = CoverPageBase.spacingFactor;
	
	private final int multiplier;
	private final CoverPageBase context;

	public OverflowHighlighter(CoverPageBase context, int multiplier) {
		this.multiplier = multiplier;
		this.context = context;
	}

	@Override
	public void cellLayout(PdfPCell cell, Rectangle rectangle, PdfContentByte[] canvas) {
		PdfContentByte cb = canvas[PdfPTable.TEXTCANVAS];
		// Only the last match counts; its first transformation value is kept in text, which stays
		// 0 when nothing matches.
		Matcher matcher = Pattern.compile("q ([\\d.]+) [\\d.]+ [\\d.]+ ([\\d.]+) ([\\d.]+) ([\\d.]+) cm /[\\w\\d]+ Do Q").matcher(cb.toString());
		float text = 0f;
		while (matcher.find()) {
			text = Float.parseFloat(matcher.group(1));
		}
		float z = text / UnitConverter.lineGap;
		float d = z * widthFactor;
		// The multiplier scales text plus its spacing share d, and one more d is added before
		// comparing with the cell width.
		if (multiplier * (text + d) + d > rectangle.getWidth()) {
			if (context.isOverflowFatal()) {
				throw new AppException3();
			} else {
				context.markOverflow();
				PdfContentByte cb1 = canvas[PdfPTable.BASECANVAS];
				cb1.saveState();
	        	PdfGState state = new PdfGState();
	        	state.setFillOpacity(0.7f);
	        	cb1.setGState(state);
				rectangle.setBackgroundColor(HIGHLIGHT_COLOR);
				cb1.rectangle(rectangle);
				cb1.restoreState();
			}
		}
	}
}
