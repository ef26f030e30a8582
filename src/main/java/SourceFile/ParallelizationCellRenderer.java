/*
 * Renders a gauge column for one indicator group. Each body cell holds a gauge drawn from the
 * element's computed answer and its cached answer, or stays empty when no gauge can be drawn.
 * Title, footer, aggregate cell and both text values all return null. The static
 * applyParallelBackground, also called by IndicatorCellRenderer, colours a cell by the course's
 * parallelization mode, so both columns shade rows by the same rule.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

public class ParallelizationCellRenderer<T extends ScoreValue<?>> extends ColumnDefinition<T> {

	private IndicatorGroup indicator;
	private ArrowRenderer arrowRenderer;
	private int maxItems;
	private Evaluation scope;
	private final Color primaryColor;
	private final Color alternateColor;
	
	public ParallelizationCellRenderer(IndicatorGroup indicator, ArrowRenderer arrowRenderer, int maxItems, Evaluation scope, Color primaryColor, Color alternateColor) {
		this.indicator = indicator;
		this.arrowRenderer = arrowRenderer;
		this.maxItems = maxItems;
		this.scope = scope;
		this.primaryColor = primaryColor;
		this.alternateColor = alternateColor;
	}

	@Override
	PdfPCell createCell(T element, PdfContentByte canvas, int rowNumber, float expandable, float fixed,
		boolean clear, LinkTarget link, FontSpec font) {
		// Null statistics produce an empty cell that still receives the background and borders.
		ModelStatistics[] statistics = statisticsFor(element);
		PdfPCell taggedCell;
		if (statistics == null) {
			taggedCell = new PdfPCell();
		} else {
			taggedCell = AbstractIndicatorTable.createGaugeCell(canvas, statistics, arrowRenderer, maxItems, scope);
		}
		applyParallelBackground(element, indicator, taggedCell, element.getEvaluation(), primaryColor, alternateColor);
		taggedCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		taggedCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		taggedCell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
		taggedCell.setBorderWidthBottom(0.4f);
		taggedCell.setBorderWidthLeft(0.4f);
		taggedCell.setPaddingLeft(expandable);
		taggedCell.setPaddingRight(4f);
		return taggedCell;
	}

	/**
	 * Returns null when there is no arrow renderer, the answer cannot be computed, or its mean is
	 * NaN; otherwise it returns the computed answer followed by the cached answer, and the cached
	 * one may be null.
	 */
	private ModelStatistics[] statisticsFor(T element) {
		ModelStatistics xStat;
		try {
			xStat = element.getAnswer(indicator);
		} catch (ComputationException e) {
			xStat = null;
		}
		if (arrowRenderer == null || xStat == null || Double.isNaN(xStat.getMeanValue())) {
			return null;
		}
		ModelStatistics zStat = element.getCachedAnswer(indicator);
		return new ModelStatistics[] {xStat, zStat};
	}

	@Override
	protected BufferedImage createImage(T element, Evaluation evaluation) {
		ModelStatistics[] statistics = statisticsFor(element);
		if (statistics == null) {
			return null;
		}
		// Fixed 25 by 25 ARGB image; no statistics means no image, matching the empty cell case.
		BufferedImage image = new BufferedImage(25, 25, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = (Graphics2D) image.getGraphics();
		AbstractIndicatorTable.drawGauge(graphics, arrowRenderer, statistics, evaluation);
		graphics.dispose();
		return image;
	}
	
	static void applyParallelBackground(ScoreValue<?> element, IndicatorGroup indicator, PdfPCell taggedCell, Course course, Color primaryColor, Color altColor) {
		if (course == null || (primaryColor == null && altColor == null)) {
			return;
		}
		ModelStatistics xStat;
		try {
			xStat = element.getAnswer(indicator);
		} catch (ComputationException e) {
			return;
		}
		// isRootPage selects the colour: root rows get the alternate colour, and all others get
		// the primary colour.
		boolean isRootPage = true;
		boolean hasPrototypes = course.countAdditionalLecturersList() > 0;
		// DOZ_SELECT is always root. ALL_DOZ_TOGETHER is root only when the course has no
		// additional lecturers. ITERATE_DOZ is root when there are none or when the answer has a
		// value for this course. Any other mode throws.
		switch (ParallelModes.getParallelMode(course)) {
			case DOZ_SELECT:
				isRootPage = true;
				break;
			case ALL_DOZ_TOGETHER:
				isRootPage = !hasPrototypes;
				break;
			case ITERATE_DOZ:
				if (!hasPrototypes || xStat.hasValueFor(course)) {
					isRootPage = true;
				} else {
					isRootPage = false;
				}
				break;
			default:
				throw new IllegalStateException("unknown parallelization mode");
		}
		// If the colour for the chosen case is null, the background is left untouched instead of
		// falling back to the other colour.
		if (primaryColor != null && !isRootPage) {
			taggedCell.setBackgroundColor(primaryColor);
		} else if (altColor != null && isRootPage) {
			taggedCell.setBackgroundColor(altColor);
		}
	}

	@Override
	float getWeight() {
		return 1f;
	}

	@Override
	PdfPCell createFooterCell(float expandable, float fixed, FontSpec font, PdfContentByte canvas) {
		return null;
	}

	@Override
	String getTitle() {
		return null;
	}

	@Override
	String formatValue(T e, int row, DecimalFormat formatter) {
		return null;
	}

	@Override
	PdfPCell createAggregateCell(T e, float expandable, float fixed, boolean clear, FontSpec font, PdfContentByte canvas) {
		return null;
	}

	@Override
	String formatValue(T e, DecimalFormat formatter) {
		return null;
	}

	@Override
	protected boolean isActive() {
		return true;
	}
	
}
