/*
 * Draws, for each item result, a bar image in a PDF template. The bar is split into green, yellow
 * and red parts by the share of each rating and sits over eleven vertical grid lines at 10 percent
 * steps. A null item makes createCell draw the percent scale instead, and the footer cell uses
 * that scale. createAggregateCell adds each row's counts into a shared map and draws one bar for
 * the totals only when told it has the last row.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

public class GradeDistributionColumn extends ColumnDefinition<ItemResult> {

	/**
	 * Running sum per rating over every row passed to createAggregateCell. It starts at zero for
	 * each rating and nothing in this class resets it, so one instance keeps adding across all
	 * calls.
	 */
	private Map<Rating, Integer> counts;
	private Color redColor, yellowColor, greenColor;
	
	public GradeDistributionColumn(Color redColor, Color yellowColor, Color greenColor) {
		this.redColor=redColor;
		this.yellowColor=yellowColor;
		this.greenColor=greenColor;
		
		counts=new HashMap<Rating, Integer>();
		// Filling in zero for each rating lets createAggregateCell add to counts.get without a
		// null check.
		for (Rating level : Rating.values()) counts.put(level, 0);
	}
	
	@Override
	@SneakyThrows
	PdfPCell createCell(ItemResult t, PdfContentByte cb, int maxRowIndex, float paddingLeft, float paddingRight, boolean rotate, LinkTarget linkTarget, FontSpec textStyle) {
		// The image is a fixed 270 by 18 canvas; p is the left and right margin and s the stroke
		// width.
		int w=270, h=18;
		Dimension size=new Dimension(w,h);
		
		PdfTemplate tp=cb.createTemplate(size.width, size.height);
		Graphics2D g=tp.createGraphics(size.width, size.height);
		
		int p=7;
		int s=1;
		
		g.setFont(FontSpec.withSize(textStyle, 12f).createAwtFont(Font.PLAIN, 0).deriveFont(6f));
		FontMetrics metrics=g.getFontMetrics();
		
		g.setColor(Color.LIGHT_GRAY);
		g.setStroke(new BasicStroke(s, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		
		for (int i=0;i<11;i++) {
			// Places eleven lines evenly between p+s/2 and w-p-s/2. With w=270, p=7 and s=1 the
			// step is (270-1-14)/10 = 25.5, so i=0 gives x=7.5 and i=10 gives x=262.5.
			double x=p+s/2d+i*((double)(w-s-2*p))/10d;
			
			if (t==null) {
				// Skala mit Prozentangaben
				g.setColor(Color.LIGHT_GRAY);
				// In scale mode each line is only a 5-unit tick at the bottom, with its percent
				// label centred on it just above.
				g.draw(new Line2D.Double(x, h-5, x, h));
				
				String s0=(i*10)+"%";
				g.setColor(Color.DARK_GRAY);
				g.drawString(s0, (float) x-((float) metrics.stringWidth(s0))/2, h-7);
			} else g.draw(new Line2D.Double(x, 0, x, h));
		}
		if (t!=null) {
			Map<Rating, Integer> grades=t.getCounts();
			Integer g1=grades.get(Rating.GREEN);
			Integer g2=grades.get(Rating.YELLOW);
			Integer g3=grades.get(Rating.RED);
			int height=5;
			// x1 ends the green part and x2 ends green plus yellow, each measured from the left
			// margin across the usable width of 256. For example, a green share of 0.5 gives x1 =
			// 7 + (int)(256*0.5) = 135.
			int x1=p+(int)((w-2*p)*(g1/t.getTotal()));
			int x2=p+(int)((w-2*p)*((g1+g2)/t.getTotal()));
			
			// A part is drawn only when its count is positive. Every part is 8 high (h-2*height)
			// starting at y=5, and red runs from x2 to w-p.
			if (g1>0) {
				g.setColor(greenColor);
				g.fillRect(p, height, x1-p, h-2*height);
			}
			
			if (g2>0) {
				g.setColor(yellowColor);
				g.fillRect(x1, height, x2-x1, h-2*height);
			}
			
			if (g3>0) {
				g.setColor(redColor);
				g.fillRect(x2, height, w-x2-p, h-2*height);
			}
		}
		
		PdfPCell pdfCell=new PdfPCell(Image.getInstance(tp));
		g.dispose();
		
		pdfCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		// A thin bottom border and 1.0 side borders frame the bar. The rotate flag is ignored, so
		// paddings always go to left and right, with none at top or bottom.
		pdfCell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
		pdfCell.setBorderWidthBottom(0.4f);
		pdfCell.setBorderWidthLeft(1.0f);
		pdfCell.setBorderWidthRight(1.0f);
		pdfCell.setPaddingLeft(paddingLeft);
		pdfCell.setPaddingRight(paddingRight);
		pdfCell.setPaddingTop(0);
		pdfCell.setPaddingBottom(0);
		
		return pdfCell;
	}

	@Override
	float getWeight() {
		// A positive weight, so unlike the text columns this one is kept in the table and gets 0.9
		// parts of the width.
		return 0.9f;
	}

	@Override
	PdfPCell createFooterCell(float paddingLeft, float paddingRight, FontSpec textStyle, PdfContentByte cb) {
		// TableBuilder places this cell in the header row; it is the percent scale (null item)
		// with its bottom border raised to 1.
		PdfPCell cell=createCell(null, cb, -1, paddingLeft, paddingRight, false, null, textStyle);
		cell.setBorderWidthBottom(1f);
		return cell;
	}

	@Override
	String getTitle() {
		return null;
	}

	@Override
	String formatValue(ItemResult t, int maxRow, DecimalFormat numberFormat) {
		return null;
	}

	@Override
	String formatValue(ItemResult t, DecimalFormat numberFormat) {
		return null;
	}

	@Override
	PdfPCell createAggregateCell(ItemResult aggregates, float paddingLeft, float paddingRight, boolean lastColumn, FontSpec textStyle, PdfContentByte cb) {
		// Adds this row's counts for every rating. On every row but the last the method returns
		// null, so TableBuilder keeps feeding rows until the last one yields the total bar.
		for (Rating grade: Rating.values()) counts.put(grade, counts.get(grade)+aggregates.getCounts().get(grade));
		if (!lastColumn) return null;
		
		// Draws the summed counts as one bar, separated from the rows above by a top border of
		// width 1.
		PdfPCell cell=createCell(new ItemResult(counts, "", null, 0, 0), cb, 0, paddingLeft, paddingRight, false, null, textStyle);
		cell.setBorder(Rectangle.TOP);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		cell.setBorderWidthTop(1f);
		cell.setPaddingLeft(paddingLeft);
		cell.setPaddingRight(paddingRight);
		return cell;
	}
	
}
