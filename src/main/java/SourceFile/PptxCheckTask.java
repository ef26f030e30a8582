/*
 * Checks a chosen PowerPoint template: it loads the file through PresentationChecker and passes
 * the result to checkTemplate. Load failures and class-cast errors are reported as a hint that the
 * file may not be a PPTX presentation.
 */
package SourceFile;

import java.io.File;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.PresentationMLPackage;

class PptxCheckTask extends ActionTask {
	final File file;

	PptxCheckTask(PptxTemplateChooser templateChooser, File file) {
		this.file = file;
	}

	@Override
	public void execute() throws DetailedException {
		try {
			PresentationMLPackage pmlp = PresentationChecker.loadPresentation(file);
			throw new DetailedException(PresentationChecker.checkTemplate(pmlp));
		} catch (Docx4JException | ClassCastException e) {
			throw new DetailedException("Datei konnte nicht verarbeitet werden,\n handelt es sich um ein PowerPoint-Dokument im PPTX Format?");
		}
	}

	@Override
	public String getName() {
		return "Datei prüfen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		// Uses the DELAYED progress mode, unlike the Word check, which uses SINGLE.
		return DuplexMode.DELAYED;
	}
}
