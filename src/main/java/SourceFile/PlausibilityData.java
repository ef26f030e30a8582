package SourceFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Containers für eine Zeile Daten beim Importieren für Plausibilisierungsdaten.
 */
class PlausibilityData {
	private SurveyParticipation rawRecord;
	/**
	 * Keyed by question record id; setValue with an existing id replaces the earlier value.
	 */
	private final Map<Integer, String> values = new HashMap<>();

	public SurveyParticipation getRawRecord() {
		return rawRecord;
	}

	public void setRawRecord(SurveyParticipation rawRecord) {
		this.rawRecord = rawRecord;
	}

	/**
	 * Map von Frage-Id auf Wert.
	 */
	public Map<Integer, String> getValues() {
		return values;
	}

	public void setValue(Integer recordId, String str) {
		values.put(recordId, str);
	}
}
