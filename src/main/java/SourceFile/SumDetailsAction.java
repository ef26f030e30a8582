/*
 * Descriptor for the sum_details action, which produces the same evaluation file the program
 * creates as an overall evaluation.
 */
package SourceFile;

public class SumDetailsAction implements CommandDescriptor {
	SumDetailsAction(){}

	@Override
	public String getName() {
		return "sum_details";
	}

	@Override
	public String getTitle() {
		return "Erzeugt eine Auswertungsdatei";
	}

	@Override
	public String getDescription() {
		return "Dieselbe Dateien, die sich im Programm als Gesamtauswertung erzeugen lassen";
	}
}
