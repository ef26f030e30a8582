/*
 * Holds one participant's values for an import or update row: the participant data plus a
 * pseudonym, a group name and extension values, each of which can be changed separately. It starts
 * either empty for a project or as a copy of an existing participant, so a stored participant and
 * an imported row can be compared.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActionKind {

	private final ParticipantData participant;
	private String pseudonym;
	private String groupName;
	
	private Map<String, String> extraValues;
	
	public ActionKind(Evaluation project) {
		participant = new ParticipantData(project);
	}
	
	public ActionKind(Participant participant) {
		this.participant = new ParticipantData(participant.getData(),
											   participant.getPseudonym(),
											   participant.getProject());
		// Copied from the wrapped data so the setters can change them without touching it; the
		// pseudonym without the project's prefix, as files give it and the pseudonym column sets it.
		pseudonym = participant.getPseudonymLabel();
		// Read from the copied data, not from the participant itself.
		groupName = this.participant.getGroupName();
		// Each extension value goes through putExtraValue; with no extension fields, the
		// extra-value map stays null.
		Map<String, String> extensionFields = Initializer.getExtensions().getFieldValues(participant);
		for (Map.Entry<String, String> entry : extensionFields.entrySet()) {
			putExtraValue(entry.getKey(), entry.getValue());
		}
	}
	
	public ParticipantData getParticipant() {
		return participant;
	}
	
	public String getPseudonym() {
		return pseudonym;
	}
	
	public void setPseudonym(String pseudonym) {
		this.pseudonym = pseudonym;
	}
	
	public boolean hasPseudonym() {
		// A pseudonym that Stuff.isEmpty judges empty counts as none.
		return !Stuff.isEmpty(pseudonym);
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public boolean hasGroupName() {
		return !Stuff.isEmpty(groupName);
	}
	
	public void putExtraValue(@NotNull String id, @Nullable String value) {
		// The map is created on the first put; a null value is stored as given.
		if (extraValues == null) {
			extraValues = new HashMap<>();
		}
		
		extraValues.put(id, value);
	}
}
