/*
 * Immutable bundle of the four texts of one QR code sheet, set once in the constructor and read
 * through package-visible final fields.
 */
package SourceFile;

/**
 * The texts of a QR code sheet: title, text above and below the code, and the content encoded in
 * the QR code.
 */
class QrCodeTexts {

	final String titleText;
	final String text;
	final String belowText;
	final String qrContent;

	QrCodeTexts(String titleText, String text, String belowText, String qrContent) {
		this.titleText = titleText;
		this.text = text;
		this.belowText = belowText;
		this.qrContent = qrContent;
	}
}
