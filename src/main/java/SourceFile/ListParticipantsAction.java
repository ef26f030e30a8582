/*
 * Describes the list_participants API action: its identifier, a German title, and a description
 * listing respondents with pseudonym, pseudonym URL and active attributes.
 */
package SourceFile;

public class ListParticipantsAction implements CommandDescriptor {
	ListParticipantsAction(){}

	@Override
	public String getName() {
		return "list_participants";
	}

	@Override
	public String getTitle() {
		return "Gibt eine Liste aller Befragten / anonyme Gruppen";
	}

	@Override
	public String getDescription() {
		return "Liste aller Befragten mit Informationen zu Pseudonym, Pseudonym-Url, sowie allen aktiven Merkmalen.";
	}
}
