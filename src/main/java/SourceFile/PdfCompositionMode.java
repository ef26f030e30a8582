/*
 * Lists four ways to put PDFs together. Each constant's toString gives its label, which is read
 * when the enum is initialized: three labels come from RecoParams setting descriptions and one
 * from Messages.
 */
package SourceFile;

public enum PdfCompositionMode {
	ONE_MERGED(RecoParams.examPrintOnePdf.getDescription()),
	TWO_MERGED(RecoParams.examPrintTwoPdf.getDescription()),
	INDIVIDUAL(Messages.getString("klauspdfcomposition.splitpdf")),
	PER_VARIANT(RecoParams.examPrintOnePerVariant.getDescription());

	private String label;

	PdfCompositionMode(String label2) {
		this.label = label2;
	}

	@Override
	public String toString() {
		return label;
	}
}
