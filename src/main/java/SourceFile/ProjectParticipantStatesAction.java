/*
 * Descriptor for the project_participant_states action, which returns the participation status of
 * every known or pseudonymous respondent in the project; its description points to the matching
 * view in the raw data perspective.
 */
package SourceFile;

public class ProjectParticipantStatesAction implements CommandDescriptor {
	ProjectParticipantStatesAction(){}

	@Override
	public String getName() {
		return "project_participant_states";
	}

	@Override
	public String getTitle() {
		return "Teilnahmestatus aller Befragten";
	}

	@Override
	public String getDescription() {
		return "Ruft den Teilnahmestatus aller bekannten oder pseudonymen Befragten des Projektes an allen Wellen / in allen Kategorien ab. Der Text ist derselbe wie in der Perspektive \"Rohdaten\" und dort in dergleichnamigen Sicht bzw. in der Sicht \"Befragte\" (bei pseudonymen oder bekannten Befragten).";
	}
}
