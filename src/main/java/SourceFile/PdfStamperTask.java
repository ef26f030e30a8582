/*
 * Base class for stamping content onto PDF pages; subclasses supply the drawing and the StampMode.
 * stampPages and stampDocument overlay existing pages through a PdfStamper, calling
 * stampPageContent or stampOverlay for each page in the range the mode selects. stampPage works on
 * a document being written and decides whether the current page qualifies. All three fall back to
 * a 10pt default style when no style is given.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;

import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public abstract class PdfStamperTask<T> {

	private static final Logger LOG = Logger.getLogger(PdfStamperTask.class.getName());
	/**
	 * Set while the superclass fields are initialized, before any subclass field initializer or
	 * constructor body runs, so getStampMode must not depend on subclass fields set there.
	 */
	protected StampMode stampMode = getStampMode();

	public void stampPages(T data, PdfReader pdf, PdfStamper stamper, FontSpec style, AnswerDao questionnaire, @Nullable Course course,
			Language l) {
		int from;
		int to;
		int totalPages = pdf.getNumberOfPages();

		// For a 5-page PDF, FIRST_PAGE gives pages 1 to 1, ALL_PAGES 1 to 5 and ALL_BUT_FIRST_PAGE
		// 2 to 5. A one-page PDF with ALL_BUT_FIRST_PAGE gives 2 to 1, so no page is stamped.
		switch (stampMode) {
		case FIRST_PAGE:
			from = to = 1;
			break;
		case ALL_PAGES:
			from = 1;
			to = totalPages;
			break;
		case ALL_BUT_FIRST_PAGE:
			from = 2;
			to = totalPages;
			break;
		default:
			throw new IllegalArgumentException("Unknown stamp mode");
		}

		if (style == null) {
			style = createDefaultStyle(course);
		}

		for (int page = from; page <= to; page++) {
			stampPageContent(data, page, stamper.getOverContent(page), style, questionnaire, course, l);
		}

	}

	/**
	 * Standard 10pt
	 */
	protected FontSpec createDefaultStyle(@Nullable Course course) {
		// Without a course, the font spec is built without a course evaluation.
		if (course == null) {
			return FontSpec.of(10.0F, Font.NORMAL);
		} else {
			return FontSpec.of(course.getEvaluation(), 10.0F, Font.NORMAL);
		}
	}

	public void stampDocument(PdfReader qsTemplate, PdfStamper stamper, FontSpec style, Course course, Language l) {

		int from;
		int to;
		int totalPages = qsTemplate.getNumberOfPages();

		// Same page-range rule as in stampPages, but each page goes to stampOverlay with no data
		// or questionnaire.
		switch (stampMode) {
		case FIRST_PAGE:
			from = to = 1;
			break;
		case ALL_PAGES:
			from = 1;
			to = totalPages;
			break;
		case ALL_BUT_FIRST_PAGE:
			from = 2;
			to = totalPages;
			break;
		default:
			throw new IllegalArgumentException("Unknown stamp mode");
		}

		if (style == null) {
			style = createDefaultStyle(course);
		}

		for (int page = from; page <= to; page++) {
			stampOverlay(page, stamper.getOverContent(page), style, course, l);
		}

	}

	public void stampPage(PdfWriter writer, Document doc, FontSpec style, @Nullable Course course) {
		int page = writer.getPageNumber();

		// ALL_BUT_FIRST_PAGE returns early on page 1 and otherwise falls through to ALL_PAGES, so
		// pages 2 and up are stamped.
		switch (stampMode) {
		case FIRST_PAGE:
			if (page > 1) {
				return;
			}
			break;
		case ALL_BUT_FIRST_PAGE:
			if (page < 2) {
				return;
			}
		case ALL_PAGES:
			break;
		default:
			throw new IllegalArgumentException("Unknown stamp mode");
		}

		if (style == null) {
			style = createDefaultStyle(course);
		}

		stampPageInDocument(page, writer, doc, style, course);

	}

	protected abstract void stampPageInDocument(int pageNum, PdfWriter writer, Document doc, FontSpec style, @Nullable Course course);

	protected abstract void stampPageContent(T data, int page, PdfContentByte cb, FontSpec style, AnswerDao set, @Nullable Course course,
			Language language);

	protected abstract void stampOverlay(int page, PdfContentByte cb, FontSpec style, Course course, Language language);

	public abstract void setData(AnswerDao questionnaire);

	protected abstract StampMode getStampMode();
}
