/*
 * Page event that, at the end of each page, draws the given header phrase and a page number framed
 * by en dashes, both centered between the left and right margins and sized by the font spec.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/**
* Handler to set up page headers and footers.
*
*/
class HeaderFooterEvent extends PdfPageEventHelper {
	final Phrase headerPhrase;
	final FontSpec fontSpec;
	final BaseFont baseFont;

	HeaderFooterEvent(DistractorAnalysisExport distractorAnalysisExport, final Phrase headerPhrase, final FontSpec fontSpec, final BaseFont baseFont) {
		this.headerPhrase = headerPhrase;
		this.fontSpec = fontSpec;
		this.baseFont = baseFont;
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, headerPhrase,
				(document.right() + document.left()) / 2, document.top() + fontSpec.getSize() * 0.5f, 0f);
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
				new Phrase("\u2013 " + document.getPageNumber() + " \u2013",
						new Font(baseFont, fontSpec.getSize())),
				(document.right() + document.left()) / 2, document.bottom() - fontSpec.getSize() * 1.5f, 0f);
	}
}
