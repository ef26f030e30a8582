/*
 * Page event listener that CoverLetterTask.createPdf attaches to its writer. When the task is in
 * preview mode, it stamps preview and do-not-fill-in marks on every page as that page ends. All
 * other PdfPageEvent callbacks do nothing.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfWriter;

// Helper class to mark coverletter in preview mode
class CoverLetterPageEvents implements PdfPageEvent {

	/**
	 * Kept as a reference, so the task's preview flag and exam are read at each page end rather
	 * than fixed at construction.
	 */
	final CoverLetterTask coverLetter;

	public CoverLetterPageEvents(CoverLetterTask coverLetter) {
		this.coverLetter = coverLetter;
	}

	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {

	}

	@Override
	public void onStartPage(PdfWriter writer, Document document) {

	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		// The flag is checked per page. drawPreviewMarks receives the two localized marker texts
		// together with the exam.
		if (coverLetter.preview) {
			CoverPageBase.drawPreviewMarks(writer, document, false,
			    Messages.getString("abstractcreatepq.preview"), Messages
			        .getString("abstractcreatepq.dontfillin"),
			    coverLetter.exam);
		}
	}

	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {

	}

	@Override
	public void onParagraph(PdfWriter writer, Document document,
	    float paragraphPosition) {

	}

	@Override
	public void onParagraphEnd(PdfWriter writer, Document document,
	    float paragraphPosition) {

	}

	@Override
	public void onChapter(PdfWriter writer, Document document,
	    float paragraphPosition, Paragraph title) {

	}

	@Override
	public void onChapterEnd(PdfWriter writer, Document document,
	    float paragraphPosition) {

	}

	@Override
	public void onSection(PdfWriter writer, Document document,
	    float paragraphPosition, int depth, Paragraph title) {

	}

	@Override
	public void onSectionEnd(PdfWriter writer, Document document,
	    float paragraphPosition) {

	}

	@Override
	public void onGenericTag(PdfWriter writer, Document document, Rectangle rect,
	    String text) {

	}

}
