/*
 * Writes one A4 PDF to the given stream. It contains a centered title, a centered text block, a
 * centered QR image encoding qrContent, and centered text below it, all sized by evaluation
 * settings. build opens, fills and closes the document and the writer in one call, so the Document
 * it returns has already been through closeDocumentQuietly.
 */
package SourceFile;

import com.google.zxing.WriterException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Stuff;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import lombok.SneakyThrows;

class QrCodePdfWriter {

	private final QrCodeTexts content;
	private final FileOutputStream output;
	private final Evaluation context;

	QrCodePdfWriter(FileOutputStream fileOutputStream, Evaluation context, QrCodeTexts content) {
		this.output = fileOutputStream;
		this.context = context;
		this.content = content;		
	}
	
	@SneakyThrows
	public Document build() {
		Document document = null;
		PdfWriter writer = null;
		try {
			document = new Document(PageSize.A4);
 			// In iText the writer must be attached before document.open for content to reach the
 			// output stream.
 			writer = PdfWriter.getInstance(document, output);
			document.open();

			Paragraph paragraph = new Paragraph();
			int fontSize = QrTokenSheetType.titleFontSize.getIntValue(context);
			FontSpec font = PdfDocumentUtils.getHeadingFont(context).atSize(fontSize);
			UnitConverter.addText(paragraph, content.titleText, font, font, UnitConverter.DEFAULT_STYLE);
			paragraph.setSpacingAfter(UnitConverter.fromCentimeters(0.5f));
			// Leading equals the font size, so lines are set without extra spacing between them.
			paragraph.setLeading(fontSize);
			paragraph.setAlignment(Element.ALIGN_CENTER);
			document.add(paragraph); 
 
			Paragraph paragraph2 = new Paragraph();
			fontSize = QrTokenSheetType.textFontSize.getIntValue(context);
			FontSpec smallSize = PdfDocumentUtils.getSmallFont(context).atSize(fontSize);
			FontSpec largeSize = PdfDocumentUtils.getLargeFont(context).atSize(fontSize);
			UnitConverter.addText(paragraph2, content.text, smallSize, largeSize, UnitConverter.DEFAULT_STYLE);
			paragraph2.setSpacingAfter(UnitConverter.fromCentimeters(1f));
			paragraph2.setLeading(fontSize);
			paragraph2.setAlignment(Element.ALIGN_CENTER);
			document.add(paragraph2);

			// The configured size is scaled by 500/130 before the QR image is generated, so a
			// setting of 26 gives 100.
			int qrSize = toPoints(QrTokenSheetType.qrCodeSize.getIntValue(context));
			Image qrImage = Image.getInstance(Stuff.prepareImage(CodeImages.qrImage(content.qrContent, qrSize), 0), null, false);
			qrImage.setAlignment(Element.ALIGN_CENTER);
			document.add(qrImage);

			// write some more text
			Paragraph paragraph3 = new Paragraph();
			fontSize = QrTokenSheetType.linkFontSize.getIntValue(context);
			FontSpec smallSize2 = PdfDocumentUtils.getMediumFont(context).atSize(fontSize);
			FontSpec largeSize2 = PdfDocumentUtils.getLargeFont(context).atSize(fontSize);
			UnitConverter.addText(paragraph3, content.belowText, smallSize2, largeSize2, UnitConverter.DEFAULT_STYLE);
			paragraph3.setSpacingBefore(UnitConverter.fromCentimeters(0.4f));
			paragraph3.setLeading(fontSize);
			paragraph3.setAlignment(Element.ALIGN_CENTER);
			document.add(paragraph3);

		} catch (DocumentException | WriterException | IOException e) {
			PdfDocumentFactory.logger.log(Level.SEVERE, "while generating qrcode", e);
			throw new ImportException(e);
		} catch (RuntimeException e) {
			PdfDocumentFactory.logger.log(Level.SEVERE, "while generating qrcode", e);
			throw e;
		} finally {
			// Runs on success and failure alike, closing the document before the writer.
			PdfDocumentUtils.closeDocumentQuietly(document);
			if (writer != null) {
				writer.close();
			}
		}
		return document;
	}

	private int toPoints(int value) {
		// Computed in double and then truncated, for example 10 gives 5000/130 = 38.46, returned
		// as 38.
		int n = 500;
		int m = 130;
		return (int) (((double) n * value) / m);
	}

}
