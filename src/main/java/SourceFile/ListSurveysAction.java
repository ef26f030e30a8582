/*
 * Descriptor for the list_surveys action, which lists the project's waves or categories with name,
 * codeplan values, catalogs, start and end times, and online status.
 */
package SourceFile;

public class ListSurveysAction implements CommandDescriptor {
	ListSurveysAction(){}

	@Override
	public String getName() {
		return "list_surveys";
	}

	@Override
	public String getTitle() {
		return "Liste aller Wellen/Kategorien dieses Projekts.";
	}

	@Override
	public String getDescription() {
		return "Liste aller Wellen / Kategorien des Projektes mit Informationen zum Namen, Codeplan-Werten, Fragenkatalogen, Start- und Endzeit sowie dem Online-Status.";
	}
}
