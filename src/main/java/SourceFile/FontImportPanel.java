/*
 * Document import panel for font files, shown without a date and without a description row.
 * Validation first runs the base checks, then requires a readable file. For ttf, otf and ttc
 * extensions it also asks the PDF library's BaseFont whether the file yields any font names. The
 * stored description is a font spec built from the name FontProvider finds for the file or,
 * failing that, from the name field.
 */
package SourceFile;

import com.lowagie.text.pdf.BaseFont;

import de.talvano.common.Stuff;

import java.io.File;

import javax.swing.JPanel;

public class FontImportPanel extends DocumentEditPanel {

	public FontImportPanel() {
		super(false, true);
	}

	@Override
	protected boolean showsDate() {
		return false;
	}

	@Override
	public String getErrorMessage() {
		final String superError = super.getErrorMessage();
		if(superError != null)
			return superError;

		// When stopTimer() returns the no-file text, this reports that no file was chosen instead
		// of running the readability check.
		if("keine Datei ausgewählt".equals(stopTimer()))
			return "Keine Datei ausgewählt.";

		if(! Stuff.isReadableFile(new File(stopTimer())))
			return "Keine existierende lesbare Datei ausgewählt.";

		try {
			final String ext = FileSelector.extractExtension(stopTimer());

			// Other extensions pass without a content check, and any exception from parsing
			// becomes a message that carries its text.
			if("ttf".equals(ext) || "otf".equals(ext)) {
				final Object[] names = BaseFont.getAllFontNames(
						stopTimer(), BaseFont.CP1252, null);
				if(names.length == 0)
					return "Die gewählte Datei wurde nicht als gültige TrueType- oder OpenType-Schriftart erkannt.";
			} else if("ttc".equals(ext)) {
				final String[] names = BaseFont.enumerateTTCNames(stopTimer());
				if(names.length == 0)
					return "Die gewählte Datei wurde nicht als gültige TrueType-Collection erkannt.";
			}

			return null;
		} catch(Exception ex) {
			return "Keine gültige Schriftart-Datei (*.ttf, *.ttc oder *.otf) ausgewählt.\nGrund: "
					+ ex.getMessage();
		}
	}

	@Override
	protected boolean isImageMode() {
		return true;
	}

	@Override
	public String getDescription() {
		// The name that FontProvider finds for the chosen file is preferred; null falls back to
		// the name the user entered.
		String description = FontProvider.getInstance().findFontName(stopTimer());
		if(description == null)
			description = getNameText();

		return FontFinder.toFontSpec(description);
	}

	@Override
	protected void addDescriptionRow(JPanel panel) {
		// bei Schriftarten deaktiviert
	}

	@Override
	public String getHelpText() {
		return "Hier können Sie TrueType- (TTF) und OpenType-Schrift-Dateien (OTF) "
				+ "sowie TrueType-Collection-Dateien (TTC) für die Nutzung bei der Erzeugung von "
				+ "PDF-Dateien in die Datenbank importieren.<br/><br/>Im Feld "
				+ HtmlTags.wrapBold("Name")
				+ " muss ein eindeutiger Name für die "
				+ "Schrift-Datei vergeben werden. Standardmäßig wird bei Auswahl einer Schrift-"
				+ "Datei deren Dateiname (ohne Endung) eingetragen. Sollte "
				+ "eine Schrift-Datei gleichen Namens bereits existieren, so "
				+ "werden Sie beim Import gefragt, ob Sie die bestehende "
				+ "Schrift-Datei ersetzen möchten.";

	}

	@Override
	public String getLabelText() {
		return "Hilfe zum Importieren von Schriften";
	}

}
