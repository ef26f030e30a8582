/*
 * Sets up the template chooser for Word report templates: it offers .docx files, checks them with
 * DocxCheckTask and uses the same file name for the bundled resource and the suggested save name.
 */
package SourceFile;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DocxTemplateChooser extends BuiltinTemplateChooser {

	@Override
	protected FileFilter createFileFilter() {
		return new FileNameExtensionFilter("Word-Dateien", "docx");
	}

	@Override
	protected String getFileDescription(File file) {
		return "DocX Auswertungsvorlage";
	}

	@Override
	protected ActionTask createTask(File file) {
		return new DocxCheckTask(this, file);
	}

	@Override
	String getDefaultFileName() {
		return "Auswertungsvorlage.docx";
	}

	@Override
	String getResourcePath() {
		return "Auswertungsvorlage.docx";
	}
}
