/*
 * Lists the choices for which free-text questions the report includes. Each constant pairs a fixed
 * lowercase id, returned by getDbId, with a German label returned by getDisplayName.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Enthält mögliche Auswahl von Freitextfragen im Freitextreport.
 */
public enum FreeTextSelection implements DbEnum
{
	ALL("all", "Alle"),
	ONLY_PUBLIC("public", "Nur die, deren Antworten öffentlich sind"),
	ONLY_PRIVATE("private", "Nur die, deren Antworten nicht öffentlich sind"),
	NONE("none", "Keine");

	private String dbId;

	private String displayName;

	FreeTextSelection(@NonNls final String dbId, final String displayName) {
		this.dbId = dbId;
		this.displayName = displayName;
	}

	@Override
	public String getDbId() {
		return this.dbId;
	}

	@Override
	public String getDisplayName() {
		return this.displayName;
	}
}
