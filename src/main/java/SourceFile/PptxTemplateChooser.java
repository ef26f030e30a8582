/*
 * Sets up the template chooser for PowerPoint report templates: it offers .pptx files, checks them
 * with PptxCheckTask and uses one name for both the bundled resource and the suggested save file.
 */
package SourceFile;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PptxTemplateChooser extends BuiltinTemplateChooser {

	@Override
	protected FileFilter createFileFilter() {
		return new FileNameExtensionFilter("PowerPoint-Dateien", "pptx");
	}

	@Override
	protected String getFileDescription(File file) {
		return "PowerPoint Auswertungsvorlage";
	}

	@Override
	protected ActionTask createTask(File file) {
		return new PptxCheckTask(this, file);
	}

	@Override
	String getDefaultFileName() {
		return "Auswertungsvorlage.pptx";
	}

	@Override
	String getResourcePath() {
		return "Auswertungsvorlage.pptx";
	}
}
