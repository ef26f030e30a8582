/*
 * Lists the two choices for which free-text answers a report shows. Each choice has a storage
 * identifier for DbEnum and a German display label.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum FreeTextVisibility implements DbEnum {
	ONLY_PUBLIC("onlyPublic", "Nur öffentliche"),
	ALL("all", "Alle");

	@NonNls
	private final String dbId;
	private final String displayName;

	FreeTextVisibility(@NonNls String dbId, @NonNls String displayName) {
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
