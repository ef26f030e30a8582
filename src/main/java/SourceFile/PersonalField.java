package SourceFile;

/**
 * Personenbezogene optionale Beschreibungsattribute an Objekten des Datenmodells.
 */
public enum PersonalField {
	EMAIL("email"), EXT_ID("externe Id");

	private String label;
	/**
	 * Holds only EMAIL, not EXT_ID.
	 */
	private static final PersonalField[] VALUES = { EMAIL };

	PersonalField(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
