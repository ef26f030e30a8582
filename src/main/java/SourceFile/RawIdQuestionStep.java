/*
 * Key column that links a CSV row to a participant by raw id. validate parses the text, loads the
 * matching participant and stores it in the row, while formatSource and formatValue show the id
 * back.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

/**
 * Im scope dieses Steps wird eine Spalte über den Wert der Rohdaten-Id kontrolliert,
 * indem der entsprechende Rohdatensatz geladen wird.
 */
class RawIdQuestionStep extends ImportColumn<SurveyParticipation, PlausibilityData> {

	@Override
	public String formatSource(SurveyParticipation participation) {
		return String.valueOf(participation.getId());
	}

	@Override
	public String validate(String rawId, PlausibilityData plausibilityData, List<PlausibilityData> list) {
		// Non-numeric text is rejected before any database lookup.
		Integer rawId1 = Stuff.toInteger(rawId);
		if (rawId1 == null) {
			return "Wert ist keine Rohdaten-ID: " + rawId;
		}
		SurveyParticipation record = VoteRepository.loadVoteById(rawId1);
		if (record == null) {
			return "Unbekannte Rohdaten-ID: " + rawId1;
		}
		// Question columns read the record set here; refresh lists this column first.
		plausibilityData.setRawRecord(record);
		return null;
	}

	@Override
	public String formatValue(PlausibilityData plausibilityData) {
		// Assumes validate has already set the raw record for this row.
		return String.valueOf(plausibilityData.getRawRecord().getId());
	}

	@Override
	public String getTitle() {
		return "Rohdaten-ID";
	}

	@Override
	protected List<String> getAliases() {
		// Header names that are also accepted when matching this column.
		return List.of("rawid", "Id", getTitle());
	}
}
