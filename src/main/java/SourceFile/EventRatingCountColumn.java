/*
 * Numeric ranking-table column whose text is the total rating count of the entry's lecture, under
 * the title "Anzahl Bewertungen (Veranstaltung)". With weight 0 TableBuilder leaves it out of the
 * PDF table.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.text.DecimalFormat;

/**
 * Anzahl Bewertungen für die aktuelle Veranstaltung.
 */
public class EventRatingCountColumn extends ColumnDefinition<RankingEntry> {
	
	@Override
	PdfPCell createCell(RankingEntry t, PdfContentByte cb, int maxRowIndex, float paddingLeft, float paddingRight, boolean rotate, LinkTarget linkTarget, FontSpec textStyle) {
		return null;
	}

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
		return "Anzahl Bewertungen (Veranstaltung)";
	}

	@Override
	PdfPCell createAggregateCell(RankingEntry aggregates, float paddingLeft, float paddingRight, boolean lastColumn,
			FontSpec textStyle, PdfContentByte cb) {
		return null;
	}

	@Override
	String formatValue(RankingEntry t, DecimalFormat numberFormat) {
		return null;
	}

	/**
	 * Converts countAll to a plain decimal string with String.valueOf; numberFormat is ignored, so
	 * no grouping is applied.
	 */
	@Override
	String formatValue(RankingEntry t, int maxRow, DecimalFormat numberFormat) {
		return String.valueOf(t.getLecture().countAll());
	}
	
	/**
	 * Overrides the base default of false to mark this column's values as numbers.
	 */
	@Override
	boolean isNumeric() {
		return true;
	}

}
