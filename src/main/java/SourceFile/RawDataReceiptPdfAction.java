/*
 * Descriptor for the rawdata_receipt_pdf action, which returns one respondent's receipt as a PDF,
 * selected by raw data ID.
 */
package SourceFile;

public class RawDataReceiptPdfAction implements CommandDescriptor {
	RawDataReceiptPdfAction(){}

	@Override
	public String getName() {
		return "rawdata_receipt_pdf";
	}

	@Override
	public String getTitle() {
		return "Gibt PDF-Quittung zurück.";
	}

	@Override
	public String getDescription() {
		return "Gibt anhand der Rohdaten-ID für einen bestimmten Befragten die Quittung als PDF-Datei zurück.";
	}
}
