/*
 * Checks a chosen Word template in the background: it loads the file as a DOCX package, then has
 * ReportStyles inspect it for the formatting that reports need. Missing styles come back as one
 * DetailedException that lists them, one per line. Load failures and wrong file types come back as
 * a hint that the file may not be a DOCX document.
 */
package SourceFile;

import java.io.File;

import lombok.SneakyThrows;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

class DocxCheckTask extends ActionTask {
	final File file;

	DocxCheckTask(DocxTemplateChooser docxTemplateChooser, File file) {
		this.file = file;
	}

	@Override
	@SneakyThrows
	public void execute() {
		// Both progress reports use 20, one before loading and one before the style check.
		fireProgress(20, getName(), "Lade Datei: " + file);
		try {
			WordprocessingMLPackage wmlp = WordprocessingMLPackage.load(file);
			fireProgress(20, getName(), "Prüfe Formatierung");
			ReportStyles.forDocument(wmlp);
		} catch (MessageListException exception) {
			// Joins the missing style names with a comma and a line break, so each appears on its
			// own line.
			throw new DetailedException("In der gewählten Vorlage sind nicht alle nötigen Formatierungen enthalten, es fehlen:\n"
					+ String.join(",\n", exception.getMessages()));
		} catch (Docx4JException | ClassCastException e) {
			throw new DetailedException("Datei konnte nicht verarbeitet werden,\n handelt es sich um ein Word-Dokument im DocX Format?");
		}
	}

	@Override
	public String getName() {
		return "Datei überprüfen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
}
