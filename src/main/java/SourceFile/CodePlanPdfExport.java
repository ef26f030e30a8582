/*
 * Configures the PDF export of the code plan by supplying the hooks its abstract base calls:
 * message texts for the title, file prefix, name and errors, a toolbar icon name, a
 * FilterBlockPdfSection as the document writer, and true for PDF output; it creates no result
 * view.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.util.logging.Logger;

/** PDF export of the code plan */
public class CodePlanPdfExport extends AbstractPdfExport {

	private static final Logger logger = Logger.getLogger(CodePlanPdfExport.class.getName());

	@Override
	FormFieldStamper createResultView(PaperSettings2 settings) {
		// no result view
		return null;
	}

	@Override
	protected String getNoFileErrorMessage(File file) {
		// The absolute path is passed into the message, so the error names the exact file that
		// could not be shown.
		return Messages.getString("qccodeplanview.er.couldnotshowcodeplanpdf", file.getAbsolutePath());
	}

	@Override
	protected String getTitle(Language language) {
		return Messages.getString("qccodeplanview.createcodeplanpdf.title");
	}

	@Override
	protected String getCreateErrorMessage() {
		return Messages.getString("qccodeplanview.er.couldnotcreatecodeplanpdfnofile");
	}

	@Override
	protected String getFilePrefix() {
		return Messages.getString("qccodeplanview.createcodeplanpdf.fileprefix");
	}

	@Override
	public String getName() {
		return Messages.getString("qccodeplanview.createcodeplanpdf.ti");
	}

	@Override
	public String getImageIconName() {
		return "tb_create_codeplan_sheet";
	}

	@Override
	protected BasePdfDocument createPdfWriter() {
		return new FilterBlockPdfSection();
	}

	@Override
	protected boolean isPdfOutput() {
		return true;
	}
}
