/*
 * Setting for when an event notice applies; each constant pairs a stored id with a German display
 * name, and appliesTo decides whether it applies from whether questionnaire-relevant data may
 * change.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum EventNoticeMode implements Identifiable {
	/**
	 * Immer
	 */
	ALWAYS("always", "Bei allen Veranstaltungen"),
	/**
	 * Nur wenn die Evaluation als leicht änderbar erkannt wird.
	 */
	MAY_CHANGE_QUESTIONNAIRE_RELEVANT_DATA("mayChangeQuestRelData", "Bei leicht änderbaren Veranstaltungen"),

	NEVER("never", "Nie");
	
	private final String displayName, dbId;
	
	private EventNoticeMode (String id, String displayName) {
		this.dbId = id;
		this.displayName = displayName;
	}
	
	public @NotNull String getDbId() {
		return dbId;
	}

	public @NotNull String getDisplayName() {
		return displayName;
	}
	
	@Override
	public String toString() {
		return displayName;
	}
	
	/**
	 * ALWAYS gives true for any input and NEVER always gives false. The middle mode gives true
	 * only when the flag is true.
	 */
	public boolean appliesTo (boolean questionnaireRelevantData) {
		return this == ALWAYS || (this == MAY_CHANGE_QUESTIONNAIRE_RELEVANT_DATA && questionnaireRelevantData);
	}
}
