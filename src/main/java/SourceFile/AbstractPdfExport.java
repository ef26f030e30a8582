/*
 * Reuses the paper preview flow to write documents. The preview's default store becomes the
 * subclass's PDF writer, and the stamper hook is routed through createResultView, so a subclass
 * can replace stamping or turn it off.
 */
package SourceFile;

/**
 * A document of a catalog written like the paper preview: the subclasses name the document
 * writer and the stamper of the variable fields.
 */
public abstract class AbstractPdfExport extends PaperPreviewAction {

	/**
	 * The document that writes the pages.
	 */
	protected abstract BasePdfDocument createPdfWriter();

	@Override
	protected BasePdfDocument createDefaultStore() {
		return createPdfWriter();
	}

	/**
	 * Stamps the variable fields onto the written pages, by default like the paper preview; null
	 * stamps nothing.
	 */
	FormFieldStamper createResultView(PaperSettings2 settings) {
		// Calls the preview's own createSource; calling this class's override would loop back
		// here.
		return super.createSource(settings);
	}

	@Override
	FormFieldStamper createSource(PaperSettings2 paperSettings) {
		return createResultView(paperSettings);
	}
}
