/*
 * Draws a centred header on each page, reading the title, "Seite N von" and the total page count,
 * which is known only when the document ends. onOpenDocument creates one shared PdfTemplate and
 * the font, onEndPage places that same template after the header text on every page, and
 * onCloseDocument writes the total into it, so every page shows the final count.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

class PdfPageHeaderHelper extends PdfPageEventHelper {
	public PdfTemplate countTemplate;
	private BaseFont baseFont;
	final String headerTitle;

	PdfPageHeaderHelper(PdfReport pdfReport, String headerTitle) {
		this.headerTitle = headerTitle;
	}

	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {
		countTemplate.beginText();
		countTemplate.setFontAndSize(baseFont, 9f);
		countTemplate.setTextMatrix(0, 0);
		// At close the writer's page number is already one past the last page, hence the minus
		// one.
		countTemplate.showText(" " + (writer.getPageNumber() - 1));
		countTemplate.endText();
	}

	public void onEndPage(PdfWriter writer, Document document) {
		// Header is printed unless the user.print_header setting is false; it defaults to on.
		if (Config.getBoolean("user.print_header", true)) {
			PdfContentByte cb = writer.getDirectContent();
			// Save the state of the PDF before we start adding content
			cb.saveState();

			String text1 = this.headerTitle + " - Seite " + writer.getPageNumber() + " von";
			float textSize1 = baseFont.getWidthPoint(text1, 9);

			// Calculate the position for the header text
			float textY = document.top() + 25;
			cb.beginText();
			cb.setFontAndSize(baseFont, 9);

			// centre the header text between the margins
			float textSize2 = baseFont.getWidthPoint(" 0", 9);
			// Centres the text plus a one-digit count: A4 is 595pt wide, so 40pt margins put the
			// middle at 297.5; with text 150pt and " 0" 10pt wide, positionX = 297.5 − 80 = 217.5.
			float positionX = (float) (document.leftMargin() + (document.getPageSize().getWidth() - document.rightMargin() - document.leftMargin()) / 2.0- (textSize1 + textSize2) / 2.0);

			cb.setTextMatrix(positionX, textY);
			cb.showText(text1);
			cb.endText();

			// add the count template:
			cb.addTemplate(countTemplate, positionX + textSize1, textY);

			// Restore the saved state
			cb.restoreState();
		}
	}

	public void onOpenDocument(PdfWriter writer, Document document) {
		this.countTemplate = writer.getDirectContent().createTemplate(100, 100);
		countTemplate.setBoundingBox(new Rectangle(-20, -20, 100, 100));
		baseFont = FontSpec.of(9f, Font.NORMAL).getBaseFont();
	}
}
