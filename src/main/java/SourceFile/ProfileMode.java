/*
 * The two ways a lecturer profile can be rendered, per question or per indicator. Each has a
 * storage identifier and a German display name.
 */
package SourceFile;

public enum ProfileMode implements DbEnum {
	QUESTION("questions", "Fragenprofil"),
	INDICATORS("indicators", "Indikatorprofil");

	private final String dbId;
	final String displayName;

	ProfileMode(String dbId, String displayName) {
		this.dbId = dbId;
		this.displayName = displayName;
	}

	@Override
	public String getDbId() {
		return dbId;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}
}
