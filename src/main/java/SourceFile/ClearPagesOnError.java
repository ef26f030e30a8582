/*
 * When an error is reported, hands the owning PdfPreviewAction's current pages to
 * KlausApplication.addPerspectivePanels.
 */
package SourceFile;

class ClearPagesOnError implements ErrorListener {
	
	final PdfPreviewAction owner;
	
	ClearPagesOnError(PdfPreviewAction owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionError(String reason, Throwable exception) {
		KlausApplication.addPerspectivePanels(owner.pages);
	}
	
}
