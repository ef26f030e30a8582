/*
 * Validates one imported ID-number cell and writes it onto an ImportParticipant; for a course, the
 * value shown is the course's getKvvId. validateIdnumber returns null when the value is accepted
 * and an error message otherwise. The column is also matched by the alias "Matrikel".
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class IdNumberImportField extends ImportColumn<Course, ImportParticipant>{

	public String toLabel(Course obj) {
		return obj.getKvvId();
	}

	public String validateIdnumber(String idNumber, ImportParticipant participant, List<ImportParticipant> participants) {
	// A blank cell is not an error: the ID number is set to the empty string. Otherwise the
	// trimmed text goes to showOverlayMessage, and the participant is only updated when that call
	// returns null.
	if(Stuff.isBlank(idNumber, true)) {
		participant.setIdNumber("");
		return null;
	}else {
		idNumber = idNumber.trim();
		String err = KlausApplication.showOverlayMessage(idNumber);
		if(err != null) {
			return err;
		}else {
			participant.setIdNumber(idNumber);
			return null;
		}
	}
	}
	

	
	public String getIdNumberText(ImportParticipant participant) {
		return participant.getIdNumber();
	}

	@Override
	public String getTitle() {
		return Messages.getString("importparticipant.idnumber");
	}

	@Override
	protected List<String> getAliases() {
		return List.of(getTitle(), "Matrikel");
	}

	@Override
	public String formatValue(ImportParticipant obj) {
		return getIdNumberText(obj);
	}

	@Override
	public String validate(String str, ImportParticipant context, List<ImportParticipant> allValues) {
		return validateIdnumber(str, context, allValues);
	}

	@Override
	public String formatSource(Course o) {
		return toLabel(o);
	}
	
}
