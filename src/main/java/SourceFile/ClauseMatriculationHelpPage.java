/*
 * Help page that opens the clause matriculation import; it shows an HTML description of the
 * expected file (one matriculation number per line, with an example) and passes the import columns
 * on to its base page.
 */
package SourceFile;

import java.util.List;

class ClauseMatriculationHelpPage extends FileImportPage<ClauseImportConfig> {

	ClauseMatriculationHelpPage(List<? extends ImportColumn<?, ?>> columns) {
		super("Gleitklausel-Matrikel-Import", columns, "<html><h2>Dateiformat für den Import</h2>"
			+ "Unterstützt wird eine Textdatei" + "Jede Zeile sollte wie folgt formatiert sein:<br>"
			+ "<b>Matrikelnummer</b><br><br>"
			+ "Beispiel für gültige Zeilen:<ul>"
			+ "<li>332561</li>"
			+ "</ul>"
			+ "<p>Eine solche CSV-Datei können Sie mit jedem gängigen Tabellenkalkulationsprogramm, wie z.B. MS Excel, erzeugen.</html>");
	}

	@Override
	protected String getDialogTitle() {
		return "import.participantnames.file";
	}
}
