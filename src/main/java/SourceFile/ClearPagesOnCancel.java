/*
 * When a cancel is reported, hands the owning PdfPreviewAction's current pages to
 * KlausApplication.addPerspectivePanels.
 */
package SourceFile;

import de.talvano.common.actions.CancelListener;

class ClearPagesOnCancel implements CancelListener {
	
	final PdfPreviewAction owner;
	
	ClearPagesOnCancel(PdfPreviewAction owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionCanceled(String message) {
		KlausApplication.addPerspectivePanels(owner.pages);
	}
	
}
