/*
 * Check step of the plain participant import that adds a hint: when no column is assigned to the
 * pseudonym, pseudonyms are generated automatically.
 */
package SourceFile;

import java.util.List;

class PseudonymInfoStep extends UpdateGroupCheckStep {

	PseudonymInfoStep(ParticipantImportWizard2 owner, List<ImportColumn<Participant, ActionKind>> columns, ImportParticipantsTask importTask){
		super(columns, importTask);
	}

	@Override
	protected String getExtraHint() {
		return "Wenn Sie keiner Spalte den Wert \"Pseudonym\" zuweisen, werden automatisch Pseudonyme für die "+Participant.getPluralLabelAccusative()+" erzeugt.";
	}

}
