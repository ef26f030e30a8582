package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class IdNumberImportField extends ImportColumn<Course, ImportParticipant>{

	public String toLabel(Course obj) {
		return obj.getKvvId();
	}

	/**
	 * Returns an error text or null. Blank input is accepted and stores "". Any other input is
	 * trimmed and stored only when the check returns no message.
	 */
	public String validateIdnumber(String idNumber, ImportParticipant participant, List<ImportParticipant> participants) {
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
		// Column headers match either the localized title or the literal "Matrikel".
		return List.of(getTitle(), "Matrikel");
	}

	@Override
	public String format(Object obj) {
		return getIdNumberText((ImportParticipant)obj);
	}

	@Override
	public String parse(String str, Object context, List<?> allValues) {
		return validateIdnumber(str, (ImportParticipant)context, (List<ImportParticipant>)allValues);
	}

	@Override
	public String getText(Object o) {
		return toLabel((Course) o);
	}
	
}
