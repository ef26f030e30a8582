/*
 * Descriptor for the send_participant_mail action; with no declared constructor, it can be
 * instantiated from any package.
 */
package SourceFile;

public class SendParticipantMailAction implements CommandDescriptor {
	@Override
	public String getName() {
		return "send_participant_mail";
	}

	@Override
	public String getTitle() {
		return "E-Mail an befragte Person senden";
	}

	@Override
	public String getDescription() {
		return "Versendet eine E-Mail an die befragte Person";
	}
}
