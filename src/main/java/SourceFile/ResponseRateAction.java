/*
 * Descriptor for the response_rate action, which returns the project response in absolute and
 * percentage values plus the time of the last rating.
 */
package SourceFile;

public class ResponseRateAction implements CommandDescriptor {
	ResponseRateAction(){}

	@Override
	public String getName() {
		return "response_rate";
	}

	@Override
	public String getTitle() {
		return "Rücklauf des Projektes";
	}

	@Override
	public String getDescription() {
		return "Ruft den Projekt-Rücklauf in Absolut- und Prozentwerten sowie den Zeitpunkt der letzten Bewertung ab.";
	}
}
