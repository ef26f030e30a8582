/*
 * Supplies a ranking-table column for one free attribute, picked by the index given to the
 * constructor. Both the title (the format pattern that Initializer returns for that index) and the
 * row text (the lecture's free attribute at that index) use the same index.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import de.talvano.zensus.Initializer;

import java.text.DecimalFormat;

public class AttributeColumn extends ColumnDefinition<RankingEntry> {

	private int index;
	
	public AttributeColumn(int index) {
		this.index=index;
	}
	
	@Override
	PdfPCell createCell(RankingEntry t, PdfContentByte cb, int maxRowIndex, float paddingLeft, float paddingRight, boolean rotate, LinkTarget linkTarget, FontSpec textStyle) {
		return null;
	}

	/**
	 * A weight of 0 makes hasWeight false, so TableBuilder skips this column in every step and
	 * never calls the cell builders that return null here.
	 */
	@Override
	float getWeight() {
		return 0;
	}

	@Override
	PdfPCell createFooterCell(float paddingLeft, float paddingRight, FontSpec textStyle, PdfContentByte cb) {
		return null;
	}

	@Override
	String getTitle() {
		return Initializer.getFormatPattern(index);
	}

	@Override
	PdfPCell createAggregateCell(RankingEntry aggregates, float paddingLeft, float paddingRight, boolean lastColumn, FontSpec textStyle, PdfContentByte cb) {
		return null;
	}

	@Override
	String formatValue(RankingEntry t, DecimalFormat numberFormat) {
		return null;
	}

	/**
	 * Only this overload yields text; the two-argument formatValue returns null.
	 */
	@Override
	String formatValue(RankingEntry t, int maxRow, DecimalFormat numberFormat) {
		return t.getLecture().getFreeAttribute(index);
	}

}
