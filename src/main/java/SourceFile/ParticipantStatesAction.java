/*
 * Descriptor for the participant_states action, which returns the participation status of the
 * given respondents across all waves or categories.
 */
package SourceFile;

public class ParticipantStatesAction implements CommandDescriptor {
	ParticipantStatesAction(){}

	@Override
	public String getName() {
		return "participant_states";
	}

	@Override
	public String getTitle() {
		return "Teilnahmestatus bestimmter Befragter";
	}

	@Override
	public String getDescription() {
		return "Ruft den Teilnahmestatus der übergebenen Befragten an allen Wellen / in allen Kategorien ab.";
	}
}
