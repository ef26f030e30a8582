/*
 * When the paper editor submits, puts the picker's current selection back into it with the NORMAL
 * kind.
 */
package SourceFile;

class SubmitHandler2 implements SubmitListener3 {
	final PdfReceiptPage page;

	SubmitHandler2(PdfReceiptPage page) {
		this.page = page;
	}

	@Override
	public void submitted() {
		PaperSettings2 paperSetting = page.pdfSelector.getSelected();
		
		page.pdfSelector.setKind(QuestionnaireKind.NORMAL);
		page.pdfSelector.setPaperSettings(paperSetting);
	}
}
