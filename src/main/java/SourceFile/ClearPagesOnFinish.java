/*
 * When the action finishes, hands the owning PdfPreviewAction's pages to
 * KlausApplication.addPerspectivePanels.
 */
package SourceFile;

class ClearPagesOnFinish implements ActionFinishedListener {
	
	final PdfPreviewAction owner;
	
	ClearPagesOnFinish(PdfPreviewAction owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionFinished() {
		KlausApplication.addPerspectivePanels(owner.pages);
	}
	
}
