/*
 * Renders a text column whose body cells show a template filled with the course's vote and result
 * placeholders, the row's sequence number and the participant count. Body text is centered, and it
 * is italic when the element's answer count is below the threshold. The footer shows the label in
 * bold using a shared layout cache. The aggregate cell is an empty bordered box, and formatValue
 * without a row returns null.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import de.talvano.common.Stuff;

import java.text.DecimalFormat;
import java.util.List;

public class NumberedTextCellRenderer extends ColumnDefinition<ScoreValue<?>> {

	/**
	 * Static, so every instance of this renderer shares this one LayoutSettings2 for its footer
	 * text.
	 */
	private static final LayoutSettings2 cache = new LayoutSettings2(100);

	private final int threshold;

	private final String label;
	
	private final String template;

	
	public NumberedTextCellRenderer(int threshold, String label, String template) {
		this.threshold = threshold;
		this.label = label;
		this.template = template;
	}

	public NumberedTextCellRenderer(String label, String template) {
		this(0, label, template);
	}

	@Override
	PdfPCell createCell(ScoreValue<?> e, PdfContentByte canvas, int rowNumber, float expandable, float fixed, boolean clear, LinkTarget link, FontSpec font) {
		// Answers are counted with a null indicator; with the two-argument constructor the
		// threshold is 0.
		if (e.countAnswers(null) < threshold) {
			font = FontSpec.withStyle(font, Font.ITALIC);
		}
		PdfPCell taggedCell = new PdfPCell();
		// The int returned by applyPadding is passed to addAlignedCellText in its alignment
		// position.
		int padding = applyPadding(taggedCell, clear, expandable, fixed, 1, 0);
		UnitConverter.addAlignedCellText(taggedCell, formatValue(e, rowNumber), font, null, padding, UnitConverter.defaultLayout);
		taggedCell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
		taggedCell.setBorderWidthBottom(0.4f);
		taggedCell.setBorderWidthLeft(1f);
		taggedCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		taggedCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		return taggedCell;
	}
	
	@Override
	float getWeight() {
		return 1.8f;
	}

	@Override
	PdfPCell createFooterCell(float expandable, float fixed, FontSpec font, PdfContentByte canvas) {
		PdfPCell taggedCell = new PdfPCell();
		UnitConverter.addCellText(taggedCell, getTitle(), FontSpec.withStyle(font, Font.BOLD), null, cache);
		taggedCell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
		taggedCell.setBorderWidthBottom(1f);
		taggedCell.setBorderWidthLeft(1f);
		taggedCell.setPaddingLeft(expandable);
		taggedCell.setPaddingRight(fixed);
		return taggedCell;
	}

	@Override
	String getTitle() {
		return this.label;
	}

	@Override
	PdfPCell createAggregateCell(ScoreValue<?> e, float expandable, float fixed, boolean clear, FontSpec font, PdfContentByte canvas) {
		PdfPCell taggedCell = new PdfPCell();
		taggedCell.setBorder(Rectangle.TOP | Rectangle.LEFT);
		taggedCell.setBorderWidthTop(1f);
		taggedCell.setBorderWidthLeft(1f);
		taggedCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		taggedCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		taggedCell.setPaddingLeft(expandable);
		taggedCell.setPaddingRight(fixed);
		return taggedCell;
	}

	@Override
	String formatValue(ScoreValue<?> e, DecimalFormat formatter) {
		return null;
	}
	
	@Override
	String formatValue(ScoreValue<?> e, int row, DecimalFormat formatter) {
		Person p = e.getAddressee();
		Course c = e.getEvaluation();
		String fmt = template;
		// Placeholders are filled in order: votes for this course and addressee, then results
		// summarised over just this one course, then seqnumber and tn, e.g. row 3 of a course with
		// 25 participants puts 3 and 25.
		fmt = SettingSupport.fillVotes(c, p, fmt, true, null);
		// List.of rejects a null element, so this step needs the element to have a course.
		fmt = SettingSupport.fillResults(new EvaluationSummary(List.of(c)), fmt);
		fmt = Stuff.replacePlaceholder(fmt, "seqnumber", String.valueOf(row));
		fmt = Stuff.replacePlaceholder(fmt, "tn", String.valueOf(c.getParticipants()));
		return fmt;
	}

	@Override
	boolean isNumeric() {
		return true;
	}

}
