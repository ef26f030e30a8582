/*
 * Turns a wizard submit into the PDF action's finished event.
 */
package SourceFile;

class FinishedSubmitListener implements SubmitListener3 {
	final UserDesignedPdfAction pdfAction;

	FinishedSubmitListener(UserDesignedPdfAction pdfAction) {
		this.pdfAction = pdfAction;
	}

	@Override
	public void submitted() {
		pdfAction.fireFinishedEvent();
	}
}
