/*
 * Lists the PDF locking choices, each pairing the identifier stored in the database with a German
 * display name. The HTML help text describes three of the options; USER_PASSWORD does not appear
 * in it.
 */
package SourceFile;

public enum PrintOption implements DbEnum {
	
	NONE("none", "Ohne Sperre"),
	NO_EDITING("no_editing", "Schreibsperre"), 
	NO_PRINTING("no_printing", "Komplettsperre"), 
	USER_PASSWORD("user_pwd", "Fehler 217");
	
	private String dbId;
	private String displayName;

	private PrintOption(String dbId, String displayName) {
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
	
	public static String getHelpText() {
		return "<html><h4>PDF-Dokument sperren</h4><p>Folgene Optionen stehen zur Wahl:<ul><li>"
				+ "Ohne Sperre: Ändern, Drucken oder Speichern ist möglich</li><li>Schreibsperre: Ändern ist"
				+ " unterbunden, Drucken oder Speichern ist möglich</li><li>Komplettsperre: Ändern, Drucken "
				+ "und Speichern sind unterbunden</li></ul></html>";
	}
}
