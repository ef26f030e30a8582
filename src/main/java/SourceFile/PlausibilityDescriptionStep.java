/*
 * First wizard page for choosing the CSV file; it passes no extra options and shows an HTML hint
 * explaining how to produce a file with every required column.
 */
package SourceFile;

import java.util.List;

class PlausibilityDescriptionStep extends FileImportPage<PlausibilityDataSet> {

	public PlausibilityDescriptionStep() {
		super("die plausibilisierten Daten", List.of(), "<p>" + "Über die Aktion <i>Daten plausibilisieren</i>" +  " " + "können Sie mit dem Knopf \"...\" oben rechts, eine CSV-Datei mit einer Tabelle erzeugen, welche alle erforderlichen Spalten enthält und für die Plausibilisierung verwendet werden kann." + "</p>");
	}


	@Override
	protected String getDialogTitle() {
		return "import.file.change.raw.data";
	}

}
