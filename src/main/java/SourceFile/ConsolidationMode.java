/*
 * Enumerates the ways records can be merged; each constant carries a German label, returned by
 * both toString and getDisplayName, and a separate identifier returned for database storage.
 */
package SourceFile;

public enum ConsolidationMode implements DbEnum {
	NONE("Nicht zusammenführen",              "none"),
	PARTICIPANT("Befragte",                  "participant"),
	PERSON_CODE("Personenkodefrage",         "personcode_question");

	private final String label;
	private String dbId;

	ConsolidationMode(String label, String dbId) {
		this.label = label;
		this.dbId = dbId;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public String getDbId() {
		return dbId;
	}

	@Override
	public String getDisplayName() {
		return label;
	}
}
