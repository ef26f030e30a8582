/*
 * Ranking-table column titled "Lehrende" whose text is the formal name of the entry's scope. With
 * weight 0 TableBuilder excludes it from the PDF table.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.text.DecimalFormat;

public class LecturerColumn2 extends ColumnDefinition<RankingEntry> {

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
		return "Lehrende";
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
	 * Unlike the other text columns, this one reads the entry's scope rather than its lecture.
	 */
	@Override
	String formatValue(RankingEntry t, int maxRow, DecimalFormat numberFormat) {

		return t.getScope().getFormalName();
	}

}
