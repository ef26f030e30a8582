package SourceFile;

/** Sheet generator of the code plan */
public class CodePlanHtmlExport extends AbstractPdfExport{

	@Override
	FormFieldStamper createResultView(PaperSettings2 settings) {
		// No result view is used for this export.
		return null;
	}

	@Override
	protected BasePdfDocument createPdfWriter() {
		return new OnlinePreviewPdf();
	}
}
