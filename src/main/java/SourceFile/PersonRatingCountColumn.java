/*
 * Numeric column giving a rating count for an entry. When ParallelModes.isDozSelectMode holds for
 * the lecture, it counts only the results for the entry's scope; otherwise it counts all of the
 * lecture's ratings. Weight 0 keeps it out of TableBuilder's PDF table.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.text.DecimalFormat;

/**
 * Die Anzahl der Gesamtbewertungen (der Person, nicht für eine bestimmte Veranstaltung).
 */
public class PersonRatingCountColumn extends ColumnDefinition<RankingEntry> {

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
	PdfPCell createAggregateCell(RankingEntry aggregates, float paddingLeft, float paddingRight, boolean lastColumn, FontSpec textStyle, PdfContentByte cb) {
		return null;
	}

	@Override
	String formatValue(RankingEntry t, DecimalFormat numberFormat) {
		return null;
	}

	@Override
	String getTitle() {
		return "Anzahl Bewertungen (Person)";
	}

	@Override
	String formatValue(RankingEntry t, int maxRow, DecimalFormat numberFormat) {
		Course lecture=t.getLecture();
		
		// In that mode the count is per scope, via countResults with the scope and true, so
		// entries for the same lecture can show different numbers.
		if (ParallelModes.isDozSelectMode(lecture)) return String.valueOf(lecture.countResults(t.getScope(), true));
		else return String.valueOf(lecture.countAll());
	}
	
	/**
	 * Flags the column as numeric, overriding the base default of false.
	 */
	@Override
	boolean isNumeric() {
		return true;
	}

}
