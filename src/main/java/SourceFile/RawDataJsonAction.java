/*
 * Descriptor for the rawdata_json action, which returns the raw data as JSON.
 */
package SourceFile;

public class RawDataJsonAction implements CommandDescriptor {
	RawDataJsonAction(){}
	@Override
	public String getName() {
		return "rawdata_json";
	}

	@Override
	public String getTitle() {
		return "Rohdatenabruf als JSON";
	}

	@Override
	public String getDescription() {
		return "Ruft die Rohdaten als JSON ab";
	}
}
