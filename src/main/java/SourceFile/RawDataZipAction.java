/*
 * Descriptor for the action named rawdata, which returns a ZIP with the same raw data export files
 * the GUI produces.
 */
package SourceFile;

public class RawDataZipAction implements CommandDescriptor {
	RawDataZipAction(){}

	@Override
	public String getName() {
		return "rawdata";
	}

	@Override
	public String getTitle() {
		return "Gibt eine ZIP-Datei mit dem Rohdatenexport";
	}

	@Override
	public String getDescription() {
		return "Dieselben Dateien, die sich auch aus der GUI erzeugen lassen";
	}
}
