/*
 * Import data for participants that also carries the participant list and column set chosen by the
 * wizard. addError sets a flag when a message contains the fixed duplicate-pseudonym text, and
 * getNote then returns HTML pointing to the update action.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ParticipantImportModel2 extends ImportData<Participant, ActionKind> {

	/**
	 * Null for a plain import, all existing participants in overwrite mode.
	 */
	@Nullable
	List<Participant> participants;

	List<ImportColumn<Participant, ActionKind>> columns;
	
	private boolean hasDuplicatePseudonym;

	@Override
	public void addError(String er, Integer lineNumber, String colname) {
		super.addError(er, lineNumber, colname);
		if(er.contains("Dieses Pseudonym ist bereits vergeben.")){
			hasDuplicatePseudonym = true;
		}
	}
	
	@Override
	public String getNote() {
		if(hasDuplicatePseudonym){
			return "<h2>Hinweis</h2><p>Verwenden Sie die Aktion \"" +
					Messages.getString("importparticipants.update.text", new Object[]{Participant.getPluralLabelAccusative()}) +
					"\", wenn Sie bereits vorhandene "+Participant.getPluralLabelAccusative() +
					"daten aktualisieren möchten.</p>";
		}
		return null;
	}
}
