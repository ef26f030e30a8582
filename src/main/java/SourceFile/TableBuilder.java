/*
 * Builds one PDF table from a list of column definitions and adds it to the document. buildHeader
 * must run first because it creates the table; then addRow is called per data row, addRows
 * produces the aggregate cells, and finish adds the table to the document. Each method skips
 * columns without positive weight, and the weights, scaled to the usable page width, become the
 * column widths.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

public class TableBuilder<T> {
	private final List<ColumnDefinition<T>> columns;
	private final Document document;
	private final PdfContentByte contentByte;
	private PdfPTable table;
	private final ReportLayout context;
	
	public TableBuilder(List<ColumnDefinition<T>> columns, Document document, PdfContentByte contentByte, ReportLayout context) {
		this.columns=columns;
		this.document=document;
		this.contentByte=contentByte;
		this.context=context;
	}
	
	/**
	 * stackTitles forces every header cell to be rotated; tall makes two rows repeat as header
	 * instead of one.
	 */
	public void buildHeader(boolean stackTitles, float leftPadding, float rightPadding, boolean tall) {
		
		// Counts the weighted columns first so the weights array can be sized exactly.
		int n=0;
		
		for (ColumnDefinition<?> column : columns) {
			if (column.hasWeight()) n++;
		}
		
		float sum=0;
		float[] weights=new float[n];
		int i=0;
		
		// Skaliere die Breiten so, dass die Gesamtbreite dem nutzbaren Bereich entspricht
		for (ColumnDefinition<?> column : columns) {
			if (!column.hasWeight()) continue;
			
			weights[i++]=column.getWeight();
			sum+=column.getWeight();
		}
		
		// Scales the weights so they add up to the page width between the margins. For example,
		// weights 1, 2 and 1 on a width of 400 give scaling 100 and widths 100, 200 and 100.
		float scaling=(document.right()-document.left())/sum;
		
		for (int j=0; j<weights.length; j++) {
			weights[j]=scaling*weights[j];
		}

		table=new PdfPTable(weights);
		table.setWidthPercentage(100);
		
		PdfPCell tableCell=table.getDefaultCell(); // Vorlage, wird wiederverwendet
		tableCell.setBorder(Rectangle.BOTTOM|Rectangle.LEFT);
		tableCell.setBorderWidthBottom(0.4f);
		tableCell.setBorderWidthLeft(0.4f);
		tableCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		
		float fontSize=context.getTextStyle().getSize();
		// Die Titelzeile
		List<PdfPCell> headerCells=new ArrayList<PdfPCell>();
		
		float maxHeight=0;
		
		for (ColumnDefinition<?> column : columns) {
			if (!column.hasWeight()) continue;
			
			// Each column's footer cell serves as its header cell; null results are skipped, and
			// maxHeight keeps the tallest measured header.
			PdfPCell headerCell=column.createFooterCell(leftPadding, rightPadding, context.getTextStyle(), contentByte);
			
			if (headerCell!=null) {
				headerCells.add(headerCell);
				maxHeight=Math.max(maxHeight, UnitConverter.measureHeight(headerCell));
			}
		}
		
		// The rotated header height is the tallest header, capped at toHeight(2.3) scaled by the
		// font size relative to 7.
		float headerFontSize=Math.min(maxHeight, UnitConverter.toHeight(2.3f)*fontSize/7f);
		
		// Maximum ermitteln, wenn der Titel bei einer Zelle zu breit zum Rotieren ist
		
		i=0;
		// i points at the first column a header spans, and w sums the widths of all spanned
		// columns. When w/fontSize is below maxHeight/headerFontSize, the height is raised to
		// maxHeight*fontSize/w*1.2. For example, maxHeight=30, fontSize=10, headerFontSize=15 and
		// w=10 give 1 < 2, so headerFontSize becomes 36.
		for (PdfPCell headerCell : headerCells) {
			float w=weights[i];
			
			for (int cc=1; cc<headerCell.getColspan(); cc++) {
				w+=weights[i+cc];
			}
			
			if (w/fontSize<maxHeight/headerFontSize) {
				headerFontSize=maxHeight/(w/fontSize)*1.2f;
			}
			i+=headerCell.getColspan();
		}
		
		float vHeight=headerFontSize;
		
		i=0;
		for (PdfPCell headerCell : headerCells) {
			float h=UnitConverter.measureHeight(headerCell);
			
			float w=weights[i];
			
			for (int cc=1; cc<headerCell.getColspan(); cc++) {
				w+=weights[i+cc];
			}
			
			i+=headerCell.getColspan();
			
			// A header is rotated when stackTitles asks for it, or when both the rotated height
			// and its own height exceed its width. A rotated header gets the fixed height vHeight,
			// paddings swapped between sides and top/bottom, and middle alignment. Other headers
			// sit at the bottom of the row.
			if (stackTitles || (vHeight>w && h>w)) {
				// Zelle drehen: verlangt oder mehr Höhe als Breite nötig
				headerCell.setFixedHeight(vHeight);
				headerCell.setRotation(90);
				
				float v=headerCell.getPaddingTop();
				float v2=headerCell.getPaddingBottom();
				
				headerCell.setPaddingTop(headerCell.getPaddingLeft());
				headerCell.setPaddingBottom(headerCell.getPaddingRight());
				headerCell.setPaddingLeft(v);
				headerCell.setPaddingRight(v2);
				
				headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			} else {
				headerCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			}
			
			table.addCell(headerCell);
		}
		
		// The header rows given here are repeated at the top of each page the table spans.
		table.setHeaderRows(tall?2:1);
	}

	/**
	 * Per weighted column, feeds the rows in order to createAggregateCell, flagging the last one.
	 * The first non-null cell is added and the remaining rows are skipped, so a column that
	 * accumulates, like GradeDistributionColumn, answers only at the last row.
	 */
	public void addRows(List<? extends T> data, float leftPadding, float rightPadding) {
		
		for (ColumnDefinition<T> column : columns) {
			if (!column.hasWeight()) continue;
		
			// With a single row, TextCellStrategy columns are made invisible, and further down the
			// footer row count drops to 0.
			if (data.size()==1) {
				if (column instanceof TextCellStrategy) ((TextCellStrategy<?>) column).setVisible(false);
			}
			
			// rows is the last index. Empty data gives -1, so the loop does not run and this
			// column adds no aggregate cell.
			int rows=data.size()-1;
			
			for (int i=0;i<=rows;i++) {
				T t=data.get(i);
			
				PdfPCell aggCell=column.createAggregateCell(t, leftPadding, rightPadding, i==rows, context.getTextStyle(), contentByte);
				
				if (aggCell!=null) {
					table.addCell(aggCell);
					break;
				}
			}
		}
		
		if (data.size()==1) table.setFooterRows(0);
		else  table.setFooterRows(1);
	}
	
	/**
	 * Adds one body cell per weighted column, in column order, so each row fills the table's width
	 * exactly when each cell spans one column.
	 */
	public void addRow(T t, int maxRowIndex, float paddingLeft, float paddingRight, boolean rotate, LinkTarget linkTarget) {
		
		for (ColumnDefinition<T> column : columns) {
			if (!column.hasWeight()) continue;
			
			table.addCell(column.createCell(t, contentByte, maxRowIndex, paddingLeft, paddingRight, rotate, linkTarget, context.getTextStyle()));
		}
	}
	
	/**
	 * Sets 10 units of spacing before and after the table, then adds it to the document, which can
	 * throw DocumentException.
	 */
	public void finish() throws DocumentException {
		table.setSpacingBefore(10);
		table.setSpacingAfter(10);
		
		document.add(table);
	}
}
