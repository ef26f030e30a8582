/*
 * Renders a table column for one indicator group in a PDF report. Body cells show the element's
 * formatted answer for that indicator, and the footer cell shows a title built from a name
 * template. The aggregate cell shows the cached statistic's third value in bold. Body cells switch
 * to italic when the element has fewer answers than the threshold, and
 * ParallelizationCellRenderer.applyParallelBackground picks their background from the two colours.
 * The shared number format is used for the title's reference value and by both formatValue
 * overloads whenever the caller passes no formatter.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Color;
import java.text.DecimalFormat;

public class IndicatorCellRenderer<T extends ScoreValue<?>> extends ColumnDefinition<T> {

	private final Color primaryColor;
	private final Color alternateColor;
	private IndicatorGroup indicator;
	private DecimalFormat numberFormat;
	private int colspan;
	private int threshold;
	private Language language;
	private String nameTemplate;

	/**
	 * Delegates with a threshold of 0, so italics apply only to an answer count below zero.
	 */
	public IndicatorCellRenderer(IndicatorGroup indicator, DecimalFormat numberFormat, int colspan, Language language, String nameTemplate, Color primaryColor, Color alternateColor) {
		this(indicator, numberFormat, colspan, 0, language, nameTemplate, primaryColor, alternateColor);
	}
	
	public IndicatorCellRenderer(IndicatorGroup indicator, DecimalFormat numberFormat, int colspan, int threshold, Language language, String nameTemplate, Color primaryColor, Color alternateColor) {
		this.indicator = indicator;
		this.numberFormat = numberFormat;
		this.colspan = colspan;
		this.threshold = threshold;
		this.language = language;
		this.nameTemplate = nameTemplate;
		this.primaryColor = primaryColor;
		this.alternateColor = alternateColor;
	}

	@Override
	PdfPCell createCell(T element, PdfContentByte canvas, int rowNumber, float expandable, float fixed,
		boolean clear, LinkTarget link, FontSpec font) {
		String answer = formatValue(element, rowNumber);
		// The count is taken for this indicator only; for example, threshold 5 with 3 answers
		// gives italic text, while 5 answers keeps the given style.
		if (element.countAnswers(indicator) < threshold) {
			font = FontSpec.withStyle(font, Font.ITALIC);
		}
		PdfPCell taggedCell = new PdfPCell();
		// The int returned by applyPadding fills the same argument slot that createAggregateCell
		// fills with Element.ALIGN_RIGHT.
		UnitConverter.addAlignedCellText(taggedCell, answer, font, null, applyPadding(taggedCell, clear, expandable, fixed, 1, 2), UnitConverter.defaultLayout);
		// The background stays unset when the element has no course, when both colours are null,
		// or when the indicator's answer cannot be computed.
		ParallelizationCellRenderer.applyParallelBackground(element, indicator, taggedCell, element.getEvaluation(), primaryColor, alternateColor);
		taggedCell.setBorder(Rectangle.BOTTOM);
		taggedCell.setBorderWidthBottom(0.4f);
		taggedCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		return taggedCell;
	}

	@Override
	float getWeight() {
		return 1f;
	}

	@Override
	PdfPCell createFooterCell(float expandable, float fixed, FontSpec font, PdfContentByte canvas) {
		String header = getTitle();
		PdfPCell taggedCell = new PdfPCell();
		UnitConverter.addCellText(taggedCell, header, FontSpec.withStyle(font, Font.BOLD), null, UnitConverter.defaultLayout);
		// The title spans the configured colspan, while aggregate cells always span two columns.
		taggedCell.setColspan(colspan);
		taggedCell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
		taggedCell.setBorderWidthBottom(1f);
		taggedCell.setBorderWidthLeft(0.4f);
		taggedCell.setPaddingLeft(expandable);
		taggedCell.setPaddingRight(fixed);
		return taggedCell;
	}

	@Override
	String getTitle() {
		// Fills indicatorname first, then keeps or drops the ref conditional block depending on
		// whether a reference value exists, and substitutes referencevalue only when one does,
		// since a null value cannot be formatted.
		String label = Stuff.replacePlaceholder(nameTemplate, "indicatorname", indicator.getLabel(language));
		Double sv = indicator.getReferenceValue();
		boolean ref = sv != null;
		label = Stuff.replaceCondition(label, "ref", ref);
		label = ref ? Stuff.replacePlaceholder(label, "referencevalue", numberFormat.format(sv)) : label;
		return label;
	}

	@Override
	PdfPCell createAggregateCell(T element, float expandable, float fixed, boolean clear, FontSpec font, PdfContentByte canvas) {
		String value = formatValue(element);
		// A missing value gives no cell at all unless clear is set; with clear, an empty bordered
		// cell is returned, and text is never written when clear is set, even if a value exists.
		if (value == null && !clear) {
			return null;
		}
		PdfPCell taggedCell = new PdfPCell();
		taggedCell.setColspan(2);
		if (value != null && !clear) {
			UnitConverter.addAlignedCellText(taggedCell, value, FontSpec.withStyle(font, Font.BOLD), null, Element.ALIGN_RIGHT, UnitConverter.defaultLayout);
		}
		taggedCell.setVerticalAlignment(Element.ALIGN_TOP);
		taggedCell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED_ALL);
		taggedCell.setBorder(Rectangle.TOP | Rectangle.LEFT);
		taggedCell.setBorderWidthTop(1f);
		taggedCell.setBorderWidthLeft(0.4f);
		taggedCell.setPaddingLeft(expandable);
		taggedCell.setPaddingRight(fixed);
		return taggedCell;
	}

	@Override
	String formatValue(T element, DecimalFormat formatter) {
		// A null element or a null cached answer yields null, which createAggregateCell treats as
		// having no value.
		if (element == null || element.getCachedAnswer(indicator) == null) {
			return null;
		}
		ModelStatistics stats = element.getCachedAnswer(indicator);
		return (formatter == null ? numberFormat : formatter).format(stats.getThirdValue());
	}

	@Override
	String formatValue(T element, int row, DecimalFormat formatter) {
		try {
			// A ComputationException becomes an empty string rather than null, so the body cell is
			// blank.
			return element.formatForQuestion(indicator, formatter == null ? numberFormat : formatter);
		} catch (ComputationException e) {
			return "";
		}
	}

	@Override
	boolean isNumeric() {
		return true;
	}

}
